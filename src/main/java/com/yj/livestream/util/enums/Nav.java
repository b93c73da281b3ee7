/*
 * Lists the navigation entries, each an icon resource and a label string resource read through
 * getIcon and getName.
 */
package com.yj.livestream.util.enums;

import com.yj.livestream.R;

public enum Nav {
    top_up(R.mipmap.top_up, R.string.top_up_record),
    update(R.mipmap.update, R.string.version_update),
    feedback(R.mipmap.feedback, R.string.issue_feedback),
    account(R.mipmap.account, R.string.switch_account),
    about_us(R.mipmap.about_us, R.string.about_us),
    coop(R.mipmap.coop, R.string.coop),
    /**
     * The policy entry uses the info icon rather than one named after itself.
     */
    policy(R.mipmap.info, R.string.policy),
    ;

    private int icon;
    private int name;

    Nav(int icon, int name) {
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
