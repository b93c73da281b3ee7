/*
 * Maps each media kind to the mipmap icon shown for it, read through getImg.
 */
package com.yj.livestream.util.enums;

import com.yj.livestream.R;

public enum Type {
    video(R.mipmap.type_video),
    audio(R.mipmap.type_audio),
    ;

    private int img;

    Type(int img) {
        this.img = img;
    }

    public int getImg() {
        return img;
    }
}
