/*
 * Maps each color choice to a color resource and a background drawable resource, read through
 * getColor and getBg; Combine builds its text and stroke pairs from these constants.
 */
package com.yj.livestream.util.enums;

import com.yj.livestream.R;

public enum Color {
    none(R.color.black, R.mipmap.round_none),
    white(R.color.white, R.drawable.white_round),
    blue(R.color.blue, R.drawable.blue_round),
    gray(R.color.gray, R.drawable.gray_round),
    red(R.color.red, R.drawable.red_round),

    lightBlue(R.color.lightBlue, R.drawable.light_blue_round),
    lightWhite(R.color.lightWhite, R.drawable.light_white_round),
    slightWhite(R.color.slightWhite, R.drawable.slight_white_round),

    teal200(R.color.teal_200, R.drawable.teal_200_round),
    teal700(R.color.teal_700, R.drawable.teal_700_round),
    purple200(R.color.purple_200, R.drawable.purple_200_round),
    purple500(R.color.purple_500, R.drawable.purple_500_round),

    /**
     * From here on every constant shares the same empty drawable as its background, so getBg
     * cannot tell these colors apart.
     */
    black33(R.color.black33, R.drawable.empty),
    orange(R.color.orange, R.drawable.empty),
    yellow(R.color.yellow, R.drawable.empty),
    darkGreen(R.color.dark_green, R.drawable.empty),
    cyan(R.color.cyan, R.drawable.empty),
    lightGreen(R.color.light_green, R.drawable.empty),
    pink(R.color.pink, R.drawable.empty),
    purple(R.color.purple, R.drawable.empty),
    light_blue(R.color.light_blue, R.drawable.empty),
    green(R.color.green, R.drawable.empty),
    ;

    private int color;
    private int bg;

    Color(int color, int bg) {
        this.color = color;
        this.bg = bg;
    }

    public int getColor() {
        return color;
    }

    /**
     * Enum constants are single shared instances, so setColor and setBg change the value for every
     * user of that constant for the rest of the process.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }
}
