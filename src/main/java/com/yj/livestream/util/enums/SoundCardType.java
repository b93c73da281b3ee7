package com.yj.livestream.util.enums;

import com.yj.livestream.R;

/**
 * Each entry stores a label string resource id, so getType returns a resource id rather than an
 * index.
 */
public enum SoundCardType {
    fullscreen1(com.yj.livestream.R.string.fullscreen1),
    fullscreen2(com.yj.livestream.R.string.fullscreen2),
    fullscreen3(com.yj.livestream.R.string.fullscreen3),
    fullscreen4(com.yj.livestream.R.string.fullscreen4),

    effect1(com.yj.livestream.R.string.effect1),
    effect2(com.yj.livestream.R.string.effect2),

    cart(com.yj.livestream.R.string.cart),
    give_away(com.yj.livestream.R.string.give_away),
    count_down(com.yj.livestream.R.string.count_down),
    pay_now(com.yj.livestream.R.string.pay_now),
    ring_bell(com.yj.livestream.R.string.ring_bell),
    interact(com.yj.livestream.R.string.interact),

    welcome(com.yj.livestream.R.string.welcome_to),
    thanks(com.yj.livestream.R.string.thanks),
    thumb_up(com.yj.livestream.R.string.thumb_up),
    follow(com.yj.livestream.R.string.follow),

    join_group(com.yj.livestream.R.string.join_group),
    after_sell(com.yj.livestream.R.string.after_sale),

    ;
    /**
     * Package-private, so code in this package can read it directly.
     */
    int type;

    SoundCardType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
