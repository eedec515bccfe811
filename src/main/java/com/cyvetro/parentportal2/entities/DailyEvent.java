/*
 * Holds one calendar day: its date, whether it is closed, whether it has a note, and the
 * close-note and note texts. The flags are stored separately from the texts, so hasNote doesn't
 * depend on note being non-empty. Both texts start as empty strings rather than null.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.Date;

public class DailyEvent implements Serializable {
    Date date;
    boolean isClosed;
    boolean hasNote;

    private String closeNote = "";
    private String note = "";

    public String getCloseNote() {
        return closeNote;
    }

    public void setCloseNote(String closeNote) {
        this.closeNote = closeNote;
    }

    public String getNote() {

        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getEventDate() {
        return date;
    }

    public void setEventDate(Date date) {
        this.date = date;
    }

    public boolean getIsClosed() {
        return isClosed;
    }

    public void setIsClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public boolean getHasNote() {
        return hasNote;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }
}
