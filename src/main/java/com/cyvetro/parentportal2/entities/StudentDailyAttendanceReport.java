/*
 * Serializable record of one day's attendance: a date and the calendar items the student had that
 * day. The attendance adapter buckets reports by the day of month of getTime() and counts their
 * items.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Student Daily Attendance Report
 */
public class StudentDailyAttendanceReport implements Serializable {
    private Date date;
    private List<StudentCalendarItem> calendarItemList;

    public StudentDailyAttendanceReport() {
        this.calendarItemList = new ArrayList<>();
    }

    /**
     * Recreates an empty list if the field is null, e.g. after setStudentCalendarItem(null), so
     * callers can always call size() on the result.
     */
    public List<StudentCalendarItem> getStudentCalendarItemList() {
        if (this.calendarItemList == null) {
            this.calendarItemList = new ArrayList<>();
        }
        return this.calendarItemList;
    }

    /**
     * Stores the caller's list itself; later changes to it show up here.
     */
    public void setStudentCalendarItem(List<StudentCalendarItem> studentCalendarItemList) {
        this.calendarItemList = studentCalendarItemList;
    }

    public void addStudentCalendarItem(StudentCalendarItem studentCalendarItem) {
        this.calendarItemList.add(studentCalendarItem);
    }

    public Date getTime() {
        return this.date;
    }

    public void setTime(Date time) {
        this.date = time;
    }
}
