/*
 * Serializable pair of a skill id and a qualified flag, used as entries in a PublicPretest's skill
 * and requirement lists. The flag starts false.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

public class PretestSkill implements Serializable {
    private String id;
    private boolean isQualified;

    public PretestSkill() {
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public boolean getIsQualified() {
        return isQualified;
    }
    public void setIsQualified(boolean qualified) {
        isQualified = qualified;
    }
}
