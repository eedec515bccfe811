/*
 * Plain holder for an activity record filled through setters; only id and name can be read back,
 * while studioId and isDeleted are write-only here.
 */
package com.cyvetro.parentportal2.entities;

/**
 * A class activity offered by a studio.
 */
public class Activity {
    private String id;
    private String studioId;
    private String name;
    private boolean isDeleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
