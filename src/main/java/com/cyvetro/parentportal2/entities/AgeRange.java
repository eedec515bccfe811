/*
 * Serializable named age range with inclusive bounds and a flag for whether it is used to define a
 * test.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

/**
 * Named age range with minimum and maximum age
 *
 */
public class AgeRange implements Serializable {
    private String id;
    private String name;
    private int min;
    private int max;
    private boolean isUsedForDefiningTest;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {return name;}
    public void setName(String name) {this.name = name;}

    public int getMinAge() {
        return min;
    }

    public void setMinAge(int min) {
        this.min = min;
    }

    public int getMaxAge() {
        return max;
    }

    public void setMaxAge(int max) {
        this.max = max;
    }

    public boolean getIsUsedForDefiningTest() {
        return isUsedForDefiningTest;
    }

    public void setIsUsedForDefiningTest(boolean value) {
        this.isUsedForDefiningTest = value;
    }

    /**
     * Both bounds are inclusive: with min 6 and max 8, ages 6, 7 and 8 match and 9 does not.
     */
    public boolean isAgeInRange(int age) {
        return age >= min && age <= max;
    }

    /**
     * Plain max minus min, so a range from 6 to 8 gives 2 even though three ages fall inside it.
     */
    public int getAgeDifferent() {
        return max - min;
    }
}
