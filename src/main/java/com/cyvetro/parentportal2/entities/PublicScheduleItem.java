/*
 * Serializable bean for one scheduled class or event: name, description, start and end times,
 * studio, belt range, delivery and notification flags, a cap on on-site attendees and an optional
 * DailyEvent. Whether the item is closed or has a note comes from that DailyEvent, and false is
 * reported when none is attached.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.Date;

public class PublicScheduleItem implements Serializable {
    /**
     * Exposed as the event id through getEventId and setEventId.
     */
    private String id;
    private String name;
    private String description;
    private Date beginTime;
    private Date endTime;
    private String studioId;
    private String type;
    private String minBeltId;
    private String maxBeltId;
    /**
     * All boolean flags default to false until their setters are called.
     */
    private boolean isVirtualClass;
    private boolean isOnSiteClass;
    private boolean isTestClass;
    private boolean isSendNotification;
    private boolean isNotificationSent;
    /**
     * Defaults to 0 until set.
     */
    private int maxOnSiteAttendees;
    private Date date;

    /**
     * Package-private and may be null; isClosed and hasNote treat null as not closed and no note.
     */
    DailyEvent dailyEvent;

    public PublicScheduleItem() {

    }

    public String getEventId() {
        return id;
    }

    public void setEventId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Begin and end times are stored and returned as the same Date objects, not copies.
     */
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

    public String getStudioId() {
        return studioId;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }

    /**
     * The belt range is held as two ids, and nothing here checks that min and max are in order.
     */
    public String getMinBeltId() {
        return minBeltId;
    }

    public void setMinBeltId(String minBeltId) {
        this.minBeltId = minBeltId;
    }

    public String getMaxBeltId() {
        return maxBeltId;
    }

    public void setMaxBeltId(String maxBeltId) {
        this.maxBeltId = maxBeltId;
    }

    public DailyEvent getDailyEvent() {
        return dailyEvent;
    }

    public void setDailyEvent(DailyEvent dailyEvent) {
        this.dailyEvent = dailyEvent;
    }

    /**
     * Delegates to the attached DailyEvent; with none attached, the item is reported open.
     */
    public boolean isClosed() {
        if (dailyEvent == null) {
            return false;
        }
        return dailyEvent.getIsClosed();
    }

    /**
     * False when no DailyEvent is attached, otherwise whatever it reports.
     */
    public boolean hasNote() {
        if (dailyEvent == null) {
            return false;
        }
        return dailyEvent.getHasNote();
    }

    public boolean getIsTestClass() {
        return isTestClass;
    }

    public void setIsTestClass(boolean isTestClass) {
        this.isTestClass = isTestClass;
    }

    public boolean isVirtualClass() {
        return isVirtualClass;
    }

    public void setVirtualClass(boolean virtualClass) {
        isVirtualClass = virtualClass;
    }

    public boolean isOnSiteClass() {
        return isOnSiteClass;
    }

    public void setOnSiteClass(boolean onSiteClass) {
        isOnSiteClass = onSiteClass;
    }

    public boolean isSendNotification() {
        return isSendNotification;
    }

    public void setSendNotification(boolean sendNotification) {
        isSendNotification = sendNotification;
    }

    public boolean isNotificationSent() {
        return isNotificationSent;
    }

    public void setNotificationSent(boolean notificationSent) {
        isNotificationSent = notificationSent;
    }

    public int getMaxOnSiteAttendees() {
        return maxOnSiteAttendees;
    }

    public void setMaxOnSiteAttendees(int maxOnSiteAttendees) {
        this.maxOnSiteAttendees = maxOnSiteAttendees;
    }
}
