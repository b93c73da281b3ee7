/*
 * Holds two int values for one device entry, an image value and a name value, set in the
 * constructor and replaceable through setters without any checks.
 */
package com.yj.livestream.bean;

public class DeviceItem {
    private int device_img;
    private int device_name;

    public DeviceItem(int device_img, int device_name) {
        this.device_img = device_img;
        this.device_name = device_name;
    }

    public int getDevice_img() {
        return device_img;
    }

    public void setDevice_img(int device_img) {
        this.device_img = device_img;
    }

    public int getDevice_name() {
        return device_name;
    }

    public void setDevice_name(int device_name) {
        this.device_name = device_name;
    }
}
