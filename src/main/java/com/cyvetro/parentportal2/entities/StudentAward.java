/*
 * Plain holder for one award handed to a student; awardId, note and awardTimestamp can be read
 * back, while id, awardedBy and studentId only have setters.
 */
package com.cyvetro.parentportal2.entities;

import java.util.Date;

/**
 * An award given to a student.
 */
public class StudentAward {
    private String id;
    private String awardId;
    private String note;
    /**
     * Null until setAwardTimestamp is called, so readers of getAwardTimestamp must allow for a
     * missing time.
     */
    private Date awardTimestamp;
    private String awardedBy;
    private String studentId;

    public void setId(String id) {
        this.id = id;
    }

    public String getAwardId() {
        return awardId;
    }

    public void setAwardId(String awardId) {
        this.awardId = awardId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getAwardTimestamp() {
        return awardTimestamp;
    }

    public void setAwardTimestamp(Date awardTimestamp) {
        this.awardTimestamp = awardTimestamp;
    }

    public void setAwardedBy(String awardedBy) {
        this.awardedBy = awardedBy;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
