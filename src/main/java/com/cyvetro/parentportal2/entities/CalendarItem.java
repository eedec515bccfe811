/*
 * Holds one scheduled class occurrence shown on the calendar: its begin and end times, the
 * schedule entry it belongs to, belt and age limits, instructors, students, activities, a status
 * and an attendance count. CalendarItemAdapter reads these values to fill one list row per item.
 * The list-valued properties are filled through singular setters that each append one value, so
 * whoever builds an item calls them once per value. Instances are Serializable, so the lists and
 * the schedule entry travel with the item.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarItem implements Serializable {
    private String id;
    private PublicScheduleItem scheduleItem;
    private Date beginTime;
    private Date endTime;
    /**
     * The lists start empty rather than null, so the getters never return null and the appending
     * setters can be called right away.
     */
    private List<String> ageRanges = new ArrayList<String>();
    private String minBeltId;
    private String maxBeltId;
    private List<String> instructors = new ArrayList<String>();
    private List<String> students = new ArrayList<String>();
    private List<String> activities = new ArrayList<String>();
    /**
     * Defaults to NORMAL, so an item whose status is never set shows as a regular class.
     */
    private Constants.CalendarItemStatus status = Constants.CalendarItemStatus.NORMAL;
    private Constants.CalendarItemAltMode altMode;
    private String statusReason;
    private int attendants;


    public String getEventId() {
        return id;
    }

    public void setEventId(String eventId) {
        this.id = eventId;
    }


    /**
     * Created lazily on first read, so callers can chain calls such as getName() on the result
     * without a null check; the created instance stays attached to this item.
     */
    public PublicScheduleItem getPublicScheduleItem() {
        if (this.scheduleItem == null)
            this.scheduleItem = new PublicScheduleItem();
        return scheduleItem;
    }

    public void setPublicScheduleItem(PublicScheduleItem scheduleItem) {
        this.scheduleItem = scheduleItem;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getMinBelt() {
        return minBeltId;
    }

    public void setMinBelt(String minBeltId) {
        this.minBeltId = minBeltId;
    }

    public String getMaxBelt() {
        return maxBeltId;
    }

    public void setMaxBelt(String maxBeltId) {
        this.maxBeltId = maxBeltId;
    }

    public List<String> getAgeRanges() {
        return ageRanges;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same value keeps both entries;
     * the same holds for setStudent, setInstructor and setActivity.
     */
    public void setAgeRange(String ageRange) {
        this.ageRanges.add(ageRange);
    }

    public List<String> getStudents () {
        return students;
    }

    public void setStudent (String student) {
        this.students.add(student);
    }

    public List<String> getInstructors() {
        return instructors;
    }

    public void setInstructor(String instructor) {
        this.instructors.add(instructor);
    }

    public List<String> getActivities() {
        return activities;
    }

    public void setActivity(String activity) {
        this.activities.add(activity);
    }

    public int getAttendants() {
        return attendants;
    }

    public void setAttendants(int attendants) {
        this.attendants = attendants;
    }

    public Constants.CalendarItemStatus getStatus() {
        return status;
    }

    /**
     * Maps a three-letter code to a status, ignoring case: "can" gives CANCELLED, "CLO" gives
     * CLOSED, "Mov" gives MOVED, and any other text, including an empty string, gives NORMAL. A
     * null argument throws NullPointerException at the first equalsIgnoreCase call.
     */
    public void setStatus(String status) {
        if (status.equalsIgnoreCase("CAN"))
            this.status = Constants.CalendarItemStatus.CANCELLED;
        else if (status.equalsIgnoreCase("CLO"))
            this.status = Constants.CalendarItemStatus.CLOSED;
        else if (status.equalsIgnoreCase("MOV"))
            this.status = Constants.CalendarItemStatus.MOVED;
        else
            this.status = Constants.CalendarItemStatus.NORMAL;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public void setStatusReason(String statusReason) {
        this.statusReason = statusReason;
    }
}
