/*
 * Holds a Type value, a name and a time string, all set in the constructor and exposed through
 * getters only.
 */
package com.yj.livestream.bean;

import com.yj.livestream.util.enums.Type;

public class UploadItem {
    private Type type;
    private String name;
    private String time;

    public UploadItem(Type type, String name, String time) {
        this.type = type;
        this.name = name;
        this.time = time;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
