/*
 * Holds version, describe and updateUrl as read-only Strings; because version is text, two of them
 * can be compared part by part with Utils.isNewerVersion.
 */
package com.yj.common.network.bean;

public class Package {
    private String version;
    private String describe;
    private String updateUrl;

    public Package() {
    }

    public String getVersion() {
        return version;
    }

    public String getDescribe() {
        return describe;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
