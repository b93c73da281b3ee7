/*
 * A mutable pair of values of one type T, url and name, set through the constructor or the
 * setters; the empty constructor leaves both null.
 */
package com.yj.common.network.bean;

public class CommonItem<T> {
    private T url;
    private T name;

    public CommonItem() {
    }

    public CommonItem(T url, T name) {
        this.url = url;
        this.name = name;
    }

    public T getUrl() {
        return url;
    }

    public void setUrl(T url) {
        this.url = url;
    }

    public T getName() {
        return name;
    }

    public void setName(T name) {
        this.name = name;
    }
}
