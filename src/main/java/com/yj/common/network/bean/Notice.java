/*
 * Read-only holder of type, content, createTime, number and phoneUrl. The String fields stay null
 * and number stays 0 unless written directly.
 */
package com.yj.common.network.bean;

public class Notice {
    private String type;
    private String content;
    private String createTime;
    private int number;
    private String phoneUrl;

    public Notice() {
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getNumber() {
        return number;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }
}
