/*
 * One page of Effect entries in list, with pages holding the page count; both are read-only.
 */
package com.yj.common.network.bean;

import java.util.List;

public class Pager {
    private List<Effect> list;
    private int pages;

    public Pager() {
    }

    public List<Effect> getList() {
        return list;
    }

    public int getPages() {
        return pages;
    }
}
