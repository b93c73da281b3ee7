/*
 * Holds id, userName and token read-only; Utils.checkUserInfo treats an empty id or token as no
 * logged-in user.
 */
package com.yj.common.network.bean;

public class UserInfo {
    private String id;
    private String userName;
    private String token;

    public UserInfo() {
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
