/*
 * Pairs each text animation style with a mipmap preview icon and a string resource for its label;
 * both are Android resource ids set once in the constructor and read back through the getters.
 */
package com.yj.livestream.util.enums;

import com.yj.livestream.R;

public enum Animate {
    flicker(R.mipmap.flicker, R.string.flicker),
    move_to_right(R.mipmap.move_to_right, R.string.move_to_right),
    move_to_left(R.mipmap.move_to_left, R.string.move_to_left),
    move_to_top(R.mipmap.move_to_top, R.string.move_to_top),
    move_to_bottom(R.mipmap.move_to_bottom, R.string.move_to_bottom),
    ;
    private int icon;
    private int name;

    Animate(int icon, int name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }
    public int getName() {
        return name;
    }
}
