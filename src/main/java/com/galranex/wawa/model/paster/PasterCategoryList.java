/*
 * Holds a category's string ID and name. It defines no equals, so two instances with the same ID
 * are still distinct in collections.
 */
package com.galranex.wawa.model.paster;

import java.io.Serializable;

/**
 * One paster category, despite the name.
 */
public class PasterCategoryList implements Serializable {

    private String ID;
    private String name;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
