/*
 * Plain holder for a note record, with getters only for the text, the student id, the creation
 * time and the private flag. id, createdBy, modifiedBy and the modification time are write-only.
 */
package com.cyvetro.parentportal2.entities;

import java.util.Date;

/**
 * A note written about a student.
 */
public class Note {
    private String id;
    private String note;
    private String studentId;
    private String createdBy;
    private String modifiedBy;
    private Date creationTimestamp;
    private Date modificationTimestamp;
    /**
     * Defaults to false, so a note counts as not studio-private unless
     * setIsStudioPrivateNote(true) is called.
     */
    private boolean isStudioPrivateNote;

    public void setId(String id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Date getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Date creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public void setModificationTimestamp(Date modificationTimestamp) {
        this.modificationTimestamp = modificationTimestamp;
    }

    /**
     * Named getIsStudioPrivateNote rather than isStudioPrivateNote, in the same getIs/setIs style
     * used by the other entities.
     */
    public boolean getIsStudioPrivateNote() {
        return isStudioPrivateNote;
    }

    public void setIsStudioPrivateNote(boolean isStudioPrivateNote) {
        this.isStudioPrivateNote = isStudioPrivateNote;
    }
}
