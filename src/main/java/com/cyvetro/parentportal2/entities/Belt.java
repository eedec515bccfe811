/*
 * Plain holder for a belt record filled through setters.
 */
package com.cyvetro.parentportal2.entities;

/**
 * A belt rank; position is where the stripe sits: 0 top, 1 middle, -1 none.
 */
public class Belt {
    private String id;
    private String name;
    private String gup;
    private String color;
    /**
     * Both colors are kept as strings exactly as set; no format is checked here.
     */
    private String stripeColor;
    private String pretestAttendanceCriteria;
    private String defaultBeltId;
    /**
     * A plain int, so it reads 0 until setLevel is called.
     */
    private int level;
    /**
     * Starts at -1, so a belt whose position is never set reads as having no stripe.
     */
    private int position = -1;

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

    /**
     * gup, the pretest criteria and defaultBeltId are write-only: they have setters but no
     * getters.
     */
    public void setGup(String gup) {
        this.gup = gup;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStripeColor() {
        return stripeColor;
    }

    public void setStripeColor(String stripeColor) {
        this.stripeColor = stripeColor;
    }

    public void setPretestAttendanceCriteria(String pretestAttendanceCriteria) {
        this.pretestAttendanceCriteria = pretestAttendanceCriteria;
    }

    public void setDefaultBeltId(String defaultBeltId) {
        this.defaultBeltId = defaultBeltId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
