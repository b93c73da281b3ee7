/*
 * Describes each device choice by a label string resource, an image resource and an id string;
 * every constant here carries the id "1", and commerce carries -1 where the others carry an image
 * resource.
 */
package com.yj.livestream.util.enums;

import com.yj.livestream.R;

public enum DeviceType {
    commerce(R.string.device1, -1, "1"),
    sound_card(R.string.device2, R.mipmap.sound_card, "1"),
    box(R.string.stay_tuned, R.mipmap.box, "1"),
    ;

    private int text;
    private int img;
    private String id;

    DeviceType(int text, int img, String id) {
        this.text = text;
        this.img = img;
        this.id = id;
    }

    public int getText() {
        return text;
    }

    public int getImg() {
        return img;
    }

    public String getId() {
        return id;
    }
}
