/*
 * A node with an id, a name and a list of child nodes of the same type, so the data forms a tree
 * of any depth; id and children have no setters.
 */
package com.yj.common.network.bean;

import java.util.List;

public class Clazz {
    private int id;
    private String name;
    private List<Clazz> children;

    public Clazz() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Clazz> getChildren() {
        return children;
    }
}
