/*
 * The three strings are fixed at construction, and only id can be read back. effects is the one
 * field that changes afterwards, through setEffects, and getEffects returns the list as stored.
 */
package com.yj.common.network.bean;

import java.util.List;

/**
 * A keyword with the effects loaded for it; effects stay null until they are fetched.
 */
public class KeywordItem {
    private String id;
    private String keyTerm;
    private String userId;
    private List<Effect> effects;

    public KeywordItem(String id, String keyTerm, String userId) {
        this.id = id;
        this.keyTerm = keyTerm;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public void setEffects(List<Effect> effects) {
        this.effects = effects;
    }
}
