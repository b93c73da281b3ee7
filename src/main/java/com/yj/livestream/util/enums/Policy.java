/*
 * Ties each policy document to a title string resource and the address of its text file, read
 * through getTitle and getUrl.
 */
package com.yj.livestream.util.enums;

import com.yj.livestream.R;

public enum Policy {
    /**
     * The addresses are stored already percent-encoded, so they are used as given.
     */
    policy1(R.string.policy1, "https://storage.example/%E5%8D%8F%E8%AE%AE%E5%82%A8%E5%AD%98/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.txt"),
    policy2(R.string.policy2, "https://storage.example/%E5%8D%8F%E8%AE%AE%E5%82%A8%E5%AD%98/%E5%85%8D%E8%B4%A3%E5%A3%B0%E6%98%8E.txt"),
    ;

    private int title;
    private String url;

    Policy(int title, String url) {
        this.title = title;
        this.url = url;
    }

    public int getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }


}
