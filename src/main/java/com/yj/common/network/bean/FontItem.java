/*
 * Both values come from the constructor and have no setters, so an item never changes once made.
 */
package com.yj.common.network.bean;

/**
 * A font file copied from assets: its file name and absolute path.
 */
public class FontItem {
    private String name;
    private String path;

    public FontItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
