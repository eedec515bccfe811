/*
 * Serializable holder for one graded item. The grade is a string that starts as "-1" until
 * setGrade is called, and the private flag has a setter but no getter.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

/**
 * Grade given for one skill or requirement in a test result.
 */
public class TestResultSkill implements Serializable {
    private String id;
    private String grade = "-1";
    private boolean isStudioPrivateNote;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIsStudioPrivateNote(boolean isStudioPrivateNote) {
        this.isStudioPrivateNote = isStudioPrivateNote;
    }
}
