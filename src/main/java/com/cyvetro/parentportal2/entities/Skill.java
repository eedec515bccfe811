/*
 * Plain holder for a skill record; its SkillType is created along with it and is filled through
 * getSkillType rather than replaced.
 */
package com.cyvetro.parentportal2.entities;

/**
 * A skill or requirement; its type is filled in place while parsing.
 */
public class Skill {
    private String id;
    /**
     * name and description start empty and rank starts as the string "0", so their getters return
     * null only if a setter was given null.
     */
    private String name = "";
    private String description = "";
    private String rank = "0";
    private String ageRangeId;
    private String beltId;
    /**
     * There is no setter, so each Skill keeps the SkillType created here and callers change it in
     * place.
     */
    private SkillType skillType = new SkillType();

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setAgeRangeId(String ageRangeId) {
        this.ageRangeId = ageRangeId;
    }

    public void setBeltId(String beltId) {
        this.beltId = beltId;
    }

    public SkillType getSkillType() {
        return skillType;
    }
}
