/*
 * Holds one notice row. img and name are fixed by the constructor, while content, time and number
 * have setters, so a row can be updated in place instead of rebuilt.
 */
package com.yj.livestream.bean;

public class NoticeItem {
    private int img;
    private String name;
    private String content;
    private String time;
    private int number;

    public NoticeItem(int img, String name, String content, String time, int number) {
        this.img = img;
        this.name = name;
        this.content = content;
        this.time = time;
        this.number = number;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
