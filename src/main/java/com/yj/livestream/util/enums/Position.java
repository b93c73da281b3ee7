/*
 * Gives each constant a top and left offset built from Constants values; D and E sit one
 * sectionHeight below A to C.
 */
package com.yj.livestream.util.enums;

import com.yj.common.util.Constants;

public enum Position {
    A(Constants.startTop, Constants.dp20),
    B(Constants.startTop, 0),
    C(Constants.startTop, Constants.dp20),

    D(Constants.startTop + Constants.sectionHeight, Constants.dp20),
    E(Constants.startTop + Constants.sectionHeight, Constants.dp20),

    /**
     * F, G and H are all placed at zero top and zero left.
     */
    F(0, 0),
    G(0, 0),
    H(0, 0),
    ;

    private int top;
    private int left;

    Position(int top, int left) {
        this.top = top;
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }
}
