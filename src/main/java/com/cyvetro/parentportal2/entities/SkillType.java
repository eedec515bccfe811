/*
 * Plain holder for a skill group. All three fields start non-null, id and name as empty strings
 * and rank as the string "0", so a skill whose type is never filled reads as this default.
 */
package com.cyvetro.parentportal2.entities;

/**
 * Group a skill belongs to; "" id means no group.
 */
public class SkillType {
    private String id = "";
    private String name = "";
    private String rank = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
