/*
 * Pairs each payment method with a mipmap resource id for its icon and a string resource id for
 * its label, both read through the getters.
 */
package com.yj.livestream.util.enums;

import com.yj.livestream.R;

public enum Pay {
    AliPay(R.mipmap.ali_pay, R.string.ali_pay),
    WechatPay(R.mipmap.wechat_pay, R.string.wechat_pay),
    ;

    private int icon;
    private int name;

    Pay(int icon, int name) {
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
