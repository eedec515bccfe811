/*
 * Plain holder for a belt test whose skill and requirement lists collect ids as the setters are
 * called.
 */
package com.cyvetro.parentportal2.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A belt test; skills and requirements are lists of ids, each set call adds one.
 */
public class Test {
    private String id;
    private String name;
    private String description;
    private String ageRangeId;
    /**
     * Starts as an empty string, so getBeltId is non-null before setBeltId runs; ageRangeId has no
     * such default.
     */
    private String beltId = "";
    private String studioId;
    private String schoolId;
    private float price;
    private List<String> skills = new ArrayList<String>();
    private List<String> requirements = new ArrayList<String>();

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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAgeRangeId() {
        return ageRangeId;
    }

    public void setAgeRangeId(String ageRangeId) {
        this.ageRangeId = ageRangeId;
    }

    public String getBeltId() {
        return beltId;
    }

    public void setBeltId(String beltId) {
        this.beltId = beltId;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes to it change this test.
     */
    public List<String> getSkills() {
        return skills;
    }

    /**
     * Appends rather than replaces: calling it with "a" then "b" leaves [a, b], and a repeated id
     * is stored twice.
     */
    public void setSkill(String skillId) {
        skills.add(skillId);
    }

    public List<String> getRequirements() {
        return requirements;
    }

    /**
     * Appends like setSkill; duplicates are kept and the order is the call order.
     */
    public void setRequirement(String requirementId) {
        requirements.add(requirementId);
    }
}
