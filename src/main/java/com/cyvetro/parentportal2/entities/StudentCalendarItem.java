/*
 * Serializable record of one calendar item a student attended: its id, begin and end times, the
 * schedule item's id and name, a list of instructors and a tardy flag. The attendance adapter
 * reads scheduleItemName to list the classes of each day.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Student Calendar Item
 */
public class StudentCalendarItem implements Serializable {
    private String calendarItemId;
    private Date beginTime;
    private Date endTime;
    private String scheduleItemId;
    private String scheduleItemName;
    /**
     * Built empty in the constructor and only grows, through setInstructor.
     */
    private List<String> instructors;
    /**
     * Defaults to false until setIsTardy is called.
     */
    private boolean isTardy;

    public StudentCalendarItem() {
        this.instructors = new ArrayList<>();

    }

    public String getCalendarItemId() {
        return this.calendarItemId;
    }

    public void setCalendarItemId(String calendarItemId) {
        this.calendarItemId = calendarItemId;
    }

    public Date getBeginTime() {
        return this.beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getScheduleItemId() {
        return this.scheduleItemId;
    }

    public void setScheduleItemId(String scheduleItemId) {
        this.scheduleItemId = scheduleItemId;
    }

    public String getScheduleItemName() {
        return this.scheduleItemName;
    }

    public void setScheduleItemName(String scheduleItemName) {
        this.scheduleItemName = scheduleItemName;
    }

    /**
     * Returns the internal list, so the caller's changes reach this object.
     */
    public List<String> getInstructors() {
        return this.instructors;
    }

    /**
     * Appends rather than replaces; calling it twice with the same name stores that name twice.
     */
    public void setInstructor(String instructor) {
        this.instructors.add(instructor);
    }

    public boolean getIsTardy() {
        return this.isTardy;
    }

    public void setIsTardy(boolean isTardy) {
        this.isTardy = isTardy;
    }
}
