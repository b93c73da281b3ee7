/*
 * Holds one number, kept as a String with a getter only.
 */
package com.yj.common.network.bean;

public class InfoItem {
    private String number;

    public InfoItem() {
    }

    public String getNumber() {
        return number;
    }
}
