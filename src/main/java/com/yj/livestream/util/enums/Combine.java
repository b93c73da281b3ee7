/*
 * Pairs a text color with a stroke color, both Color constants, so a caller reaches the resource
 * ids through getTextColor().getColor() and getStrokeColor().getColor().
 */
package com.yj.livestream.util.enums;

public enum Combine {
    /**
     * Names read text first, then stroke; the black in these names is Color.black33.
     */
    black_white(Color.black33, Color.white),
    white_black(Color.white, Color.black33),

    gray_white(Color.gray, Color.white),
    white_gray(Color.white, Color.gray),

    red_white(Color.red, Color.white),
    white_red(Color.white, Color.red),

    orange_black(Color.orange, Color.black33),
    darkGreen_yellow(Color.darkGreen, Color.yellow),
    cyan_LightGreen(Color.cyan, Color.lightGreen),
    pink_purple(Color.pink, Color.purple),
    lightBlue_green(Color.lightBlue, Color.green),

    black_red(Color.black33, Color.red),
    ;
    private Color textColor;
    private Color strokeColor;

    Combine(Color textColor, Color strokeColor) {
        this.textColor = textColor;
        this.strokeColor = strokeColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }
}
