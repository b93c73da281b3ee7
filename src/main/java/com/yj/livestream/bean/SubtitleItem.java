/*
 * Pairs a subtitle string with an int is_on value; both come from the constructor, can be replaced
 * by setters, and are stored as given with no checks.
 */
package com.yj.livestream.bean;

public class SubtitleItem {
    private String subtitle;
    private int is_on;

    public SubtitleItem(String subtitle, int is_on) {
        this.subtitle = subtitle;
        this.is_on = is_on;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getIs_on() {
        return is_on;
    }

    public void setIs_on(int is_on) {
        this.is_on = is_on;
    }
}
