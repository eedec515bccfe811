/*
 * Serializable record tying a student, by id and name, to a calendar item, with flags for tardy,
 * instructor, admin, trusted and virtual attendance. It is a plain bean: every flag starts false,
 * and each getter returns what its setter stored.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

public class PublicAttendance implements Serializable {
    /**
     * Fields are package-private, so code in this package can read or set them without the
     * accessors.
     */
    String calendarItemid;
    String studentId;

    boolean tardy = false;
    boolean instructor = false;
    boolean admin = false;
    boolean trusted = false;
    boolean isVirtual = false;

    String studentName;

    public PublicAttendance() {
    }

    public String getCalendarItemid() {
        return calendarItemid;
    }

    public void setCalendarItemid(String calendarItemid) {
        this.calendarItemid = calendarItemid;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public boolean isTardy() {
        return tardy;
    }

    public void setTardy(boolean tardy) {
        this.tardy = tardy;
    }

    public boolean isInstructor() {
        return instructor;
    }

    public void setInstructor(boolean instructor) {
        this.instructor = instructor;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    /**
     * The getter is isVirtual and the setter is setVirtual, while the field itself is also named
     * isVirtual.
     */
    public boolean isVirtual() {
        return isVirtual;
    }

    public void setVirtual(boolean virtual) {
        isVirtual = virtual;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
