/*
 * Read-only holder of id, keyTerm and userId, the same three values that KeywordItem takes in its
 * constructor.
 */
package com.yj.common.network.bean;

public class Keyword {
    private String id;
    private String keyTerm;
    private String userId;

    public Keyword() {
    }

    public String getId() {
        return id;
    }

    public String getKeyTerm() {
        return keyTerm;
    }

    public String getUserId() {
        return userId;
    }
}
