/*
 * Holds one set of subtitle settings: a long id, the subtitle text, the on/off flag and nine
 * numeric settings, of which alpha is a float and the rest are ints. No setter checks its value,
 * so any number given is stored as is; setIs_on(2), for example, keeps 2. The accessors keep the
 * underscore field names, such as getFont_size and getIs_on.
 */
package com.yj.common.network.bean;

public class SubtitleSetItem {
    private long id;

    private String subtitle; // 标题
    private int is_on; // 1为开，0为关
    private int font_index;
    private int color_index;
    private int font_size;
    /**
     * alpha is the only float field, and nothing in this class limits it to a range.
     */
    private float alpha;
    private int combine_index;
    private int stroke_index;
    private int bg_index;
    private int animate_index;
    private int animate_duration;


    /**
     * Leaves subtitle null and every number zero. is_on therefore starts at 0 and alpha at 0.0f
     * until setters run.
     */
    public SubtitleSetItem() {
    }

    /**
     * Twelve parameters: id, subtitle and is_on, then nine settings in field order. Eight of those
     * nine are int, so passing font_index and color_index in each other's place still compiles.
     */
    public SubtitleSetItem(long id, String subtitle, int is_on, int font_index, int color_index, int font_size, float alpha, int combine_index, int stroke_index, int bg_index, int animate_index, int animate_duration) {
        this.id = id;
        this.subtitle = subtitle;
        this.is_on = is_on;
        this.font_index = font_index;
        this.color_index = color_index;
        this.font_size = font_size;
        this.alpha = alpha;
        this.combine_index = combine_index;
        this.stroke_index = stroke_index;
        this.bg_index = bg_index;
        this.animate_index = animate_index;
        this.animate_duration = animate_duration;
    }

    /**
     * The accessors are listed in a different order from the fields and constructor, so match them
     * by name, not by position.
     */
    public int getAnimate_index() {
        return animate_index;
    }

    public void setAnimate_index(int animate_index) {
        this.animate_index = animate_index;
    }

    public int getAnimate_duration() {
        return animate_duration;
    }

    public void setAnimate_duration(int animate_duration) {
        this.animate_duration = animate_duration;
    }

    public int getCombine_index() {
        return combine_index;
    }

    public void setCombine_index(int combine_index) {
        this.combine_index = combine_index;
    }

    public int getStroke_index() {
        return stroke_index;
    }

    public void setStroke_index(int stroke_index) {
        this.stroke_index = stroke_index;
    }

    public int getBg_index() {
        return bg_index;
    }

    public void setBg_index(int bg_index) {
        this.bg_index = bg_index;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getColor_index() {
        return color_index;
    }

    public void setColor_index(int color_index) {
        this.color_index = color_index;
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

    public int getFont_index() {
        return font_index;
    }

    public void setFont_index(int font_index) {
        this.font_index = font_index;
    }

    public int getFont_size() {
        return font_size;
    }

    public void setFont_size(int font_size) {
        this.font_size = font_size;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
