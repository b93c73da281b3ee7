/*
 * Lists sound card entries, each holding only a string resource id for its label.
 */
package com.yj.livestream.util.enums;

import com.yj.livestream.R;

public enum SoundCardType {
    fullscreen1(R.string.fullscreen1),
    fullscreen2(R.string.fullscreen2),
    fullscreen3(R.string.fullscreen3),
    fullscreen4(R.string.fullscreen4),

    effect1(R.string.effect1),
    effect2(R.string.effect2),

    cart(R.string.cart),
    give_away(R.string.give_away),
    count_down(R.string.count_down),
    pay_now(R.string.pay_now),
    ring_bell(R.string.ring_bell),
    interact(R.string.interact),

    welcome(R.string.welcome_to),
    thanks(R.string.thanks),
    thumb_up(R.string.thumb_up),
    follow(R.string.follow),

    join_group(R.string.join_group),
    after_sell(R.string.after_sale),

    ;
    /**
     * Despite its name, type holds that string resource id rather than an index or kind, so
     * getType returns a value meant for string lookup.
     */
    int type;

    SoundCardType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
