/*
 * Turns a SAX stream of schedule and calendar-item XML into a list of CalendarItem objects.
 * startElement picks a state constant from each element name, using objectType to tell schedule
 * fields from calendar fields, and endElement writes the text gathered in currentValues into the
 * current PublicScheduleItem or CalendarItem. Finished schedule items are kept in scheduleItems by
 * event id, and a calendar item's scheduleItemId is looked up in that map, so schedule items must
 * come before the calendar items that refer to them. Completed calendar items are appended to the
 * list that getCalendarList returns.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.CalendarItem;
import com.cyvetro.parentportal2.entities.PublicScheduleItem;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CalendarItemHandler extends XMLHandler {
    /**
     * Item being filled; replaced at each calendar-item start tag and appended to calendarItems at
     * its end tag.
     */
    CalendarItem calendarItem;
    /**
     * Scratch holder for the last parsed date or time, read only within the same switch case that
     * set it.
     */
    Date date;
    List<CalendarItem> calendarItems;

    /**
     * Codes 1 to 15 select a CalendarItem field and codes 51 to 70 below select a
     * PublicScheduleItem field, so the two ranges never collide in currentState.
     */
    public final int CALENDAR_ID = 1;
    public final int CALENDAR_BEGIN_TIME = 2;
    public final int CALENDAR_END_TIME = 3;
    public final int CALENDAR_DATE = 4;
    public final int CALENDAR_SCHEDULE_ID = 5;
    public final int CALENDAR_MIN_BELT_ID = 6;
    public final int CALENDAR_MAX_BELT_ID = 7;
    public final int CALENDAR_AGE_RANGES = 8;
    public final int CALENDAR_INSTRUCTORS = 9;
    public final int CALENDAR_STUDENTS = 10;
    public final int CALENDAR_ACTIVITY = 11;
    public final int CALENDAR_ATTENDANTS = 12;
    public final int CALENDAR_STATUS = 13;
    public final int CALENDAR_CANCELLED_REASON = 14;
    public final int CALENDAR_CONCERNED_STUDENTS = 15;

    public final int SCHEDULE_ID = 51;
    public final int SCHEDULE_NAME = 52;
    public final int SCHEDULE_DESCRIPTION = 53;
    public final int SCHEDULE_BEGIN_TIME = 54;
    public final int SCHEDULE_END_TIME = 55;
    public final int SCHEDULE_DATE = 56;
    public final int SCHEDULE_STUDIO_ID = 57;
    public final int SCHEDULE_MIN_BELT_ID = 58;
    public final int SCHEDULE_MAX_BELT_ID = 59;
    public final int SCHEDULE_IS_TEST_CLASS = 60;
    public final int SCHEDULE_FREQUENCY = 61;
    public final int SCHEDULE_INTERVAL = 62;
    public final int SCHEDULE_BY_DAY = 63;
    public final int SCHEDULE_REPEAT_ENDDATE = 64;
    public final int SCHEDULE_AUTO_EXTEND = 65;
    public final int SCHEDULE_IS_VIRTUAL_CLASS = 66;
    public final int SCHEDULE_IS_ONSITE_CLASS = 67;
    public final int SCHEDULE_MAX_ONSITE_ATTENDEES = 68;
    public final int SCHEDULE_IS_SEND_NOTIFICATION = 69;
    public final int SCHEDULE_IS_NOTIFICATION_SENT = 70;

    int objectType; // 0: schedule, 1: calendar
    PublicScheduleItem scheduleItem;
    /**
     * Schedule items keyed by event id, filled as each schedule element closes; a repeated id
     * replaces the earlier entry.
     */
    HashMap<String, PublicScheduleItem> scheduleItems = new HashMap<>();
    
    public CalendarItemHandler() {    
        calendarItems = new ArrayList<>();
    }
    
     @Override 
    public void startDocument () throws SAXException {
        super.startDocument();
    }
    
    @Override 
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Closing a list wrapper leaves list mode and clears the state, so text after the list is
        // not sent to the list's setter.
        if(localName.equals("ageRangeIds"))  {
            isInReadingListMode = false;
            currentState = NONE;
            return;
        }
        if(localName.equals("concernedStudentIdList"))  {
            isInReadingListMode = false;
            currentState = NONE;
            return;
        }
        if(localName.equals("instructorIds"))  {
            isInReadingListMode = false;
            currentState = NONE;
            return;
        }
        if(localName.equals("students"))  {
            isInReadingListMode = false;
            currentState = NONE;
            return;
        }
        // The finished schedule is stored under its own event id before the switch can treat this
        // end tag as a field.
        if(localName.equals("com.cyvetro.tkd.model.PublicScheduleItem"))  {
            scheduleItems.put(scheduleItem.getEventId(), scheduleItem);
            scheduleItem = new PublicScheduleItem();
            return;
        }
        // Both calendar element names produce a CalendarItem, which is added only on its closing
        // tag, after all its fields were set.
        if(localName.equals("com.cyvetro.tkd.model.PublicCalendarItem") || localName.equals("com.cyvetro.tkd.model.dto.AttendedCalendarItem"))  {
            calendarItems.add(calendarItem);
            return;
        }

        String value = currentValues.toString();
        
        switch(currentState) {
            case CALENDAR_ID: 
                calendarItem.setEventId(value);
                break;                
            // Only hours and minutes are copied onto the Date that CALENDAR_DATE created, so date
            // must come before beginTime; for a beginTime of 18:30 the item begins at 18:30:00 on
            // that day.
            case CALENDAR_BEGIN_TIME:
                date = Utils.stringToDate(value);
                calendarItem.getBeginTime().setHours(date.getHours());                 
                calendarItem.getBeginTime().setMinutes(date.getMinutes());
                break;
            case CALENDAR_END_TIME:
                date = Utils.stringToDate(value);
                calendarItem.getEndTime().setHours(date.getHours());                 
                calendarItem.getEndTime().setMinutes(date.getMinutes());  
                break;
            // Begin and end start as two separate midnight Date objects for the day; a date
            // element read after beginTime or endTime would replace them and drop the hours and
            // minutes already set.
            case CALENDAR_DATE:
                date = Utils.stringToDate(value); 
                calendarItem.setBeginTime(new Date(date.getYear(), date.getMonth(), date.getDate()));
                calendarItem.setEndTime(new Date(date.getYear(), date.getMonth(), date.getDate()));
                break;
            case CALENDAR_SCHEDULE_ID:
                // HashMap.get returns null when no schedule with this id was parsed earlier,
                // leaving the item without a schedule.
                calendarItem.setPublicScheduleItem(scheduleItems.get(value));
                break;
            case CALENDAR_MIN_BELT_ID:
                calendarItem.setMinBelt(value);
                break;
            case CALENDAR_MAX_BELT_ID:
                calendarItem.setMaxBelt(value);
                break;
            // Runs once for each child of ageRangeIds while list mode keeps the state; instructors
            // and students below follow the same pattern.
            case CALENDAR_AGE_RANGES: 
                calendarItem.setAgeRange(value);
                break;
            case CALENDAR_INSTRUCTORS:
                calendarItem.setInstructor(value);
                break;
            case CALENDAR_STUDENTS:
                calendarItem.setStudent(value);
                break;
            case CALENDAR_ACTIVITY:
                 calendarItem.setActivity(value);
                break;
            case CALENDAR_ATTENDANTS:
                // Integer.parseInt throws NumberFormatException for empty or non-numeric text, and
                // the exception propagates out of endElement.
                calendarItem.setAttendants(Integer.parseInt(value));
                break;
            case CALENDAR_STATUS:
                calendarItem.setStatus(value);
                break;
            case CALENDAR_CANCELLED_REASON:
                calendarItem.setStatusReason(value);
                break;
            case SCHEDULE_ID:
                scheduleItem.setEventId(value);
                break;
            case SCHEDULE_NAME:
                scheduleItem.setName(value);
                break;
            case SCHEDULE_DESCRIPTION:
                scheduleItem.setDescription(value);
                break;
            // As for calendar items, only hours and minutes land on the Date from SCHEDULE_DATE;
            // its date part and seconds are kept.
            case SCHEDULE_BEGIN_TIME:
                date = Utils.stringToDate(value);
                scheduleItem.getBeginTime().setHours(date.getHours());                 
                scheduleItem.getBeginTime().setMinutes(date.getMinutes());
                break;
            case SCHEDULE_END_TIME:
                date = Utils.stringToDate(value);
                scheduleItem.getEndTime().setHours(date.getHours());                 
                scheduleItem.getEndTime().setMinutes(date.getMinutes());  
                break;
            case SCHEDULE_DATE:
                date = Utils.stringToDate(value);
                // Begin and end get separate Date objects, so the time fields set them apart.
                scheduleItem.setBeginTime(date);
                scheduleItem.setEndTime(new Date(date.getTime()));
                break;
            case SCHEDULE_STUDIO_ID:
                scheduleItem.setStudioId(value);
                break;
            case SCHEDULE_MIN_BELT_ID:
                scheduleItem.setMinBeltId(value);
                break;
            case SCHEDULE_MAX_BELT_ID:
                scheduleItem.setMaxBeltId(value);
                break;
             case SCHEDULE_IS_TEST_CLASS:
                // Boolean.parseBoolean gives true only for the text true in any letter case; any
                // other text, including empty, gives false.
                scheduleItem.setIsTestClass(Boolean.parseBoolean(value));
                break;

            case SCHEDULE_IS_VIRTUAL_CLASS:
                scheduleItem.setVirtualClass(Boolean.parseBoolean(value));
                break;

            case SCHEDULE_IS_ONSITE_CLASS:
                scheduleItem.setOnSiteClass(Boolean.parseBoolean(value));
                break;

            case SCHEDULE_MAX_ONSITE_ATTENDEES:
                scheduleItem.setMaxOnSiteAttendees(Integer.parseInt(value));
                break;

            case SCHEDULE_IS_SEND_NOTIFICATION:
                scheduleItem.setSendNotification(Boolean.parseBoolean(value));
                break;

            case SCHEDULE_IS_NOTIFICATION_SENT:
                scheduleItem.setNotificationSent(Boolean.parseBoolean(value));
                break;

                
            default:
                
        }
        // Outside a list the state is cleared after every end tag, so text of enclosing elements
        // is not applied to the last field again.
        if(!isInReadingListMode) {
            currentState = NONE;
        }
    }
    
    @Override 
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // While isError is set, no state is chosen and no new item is started.
        if(isError) {
            currentState = NONE;
            return;
        }
        // Opening a schedule switches shared tags such as id, date, beginTime and the belt ids to
        // schedule fields.
        if(localName.equals("com.cyvetro.tkd.model.PublicScheduleItem"))  {
            objectType = 0;
            scheduleItem = new PublicScheduleItem();
            return;
        }
        if(localName.equals("com.cyvetro.tkd.model.PublicCalendarItem") || localName.equals("com.cyvetro.tkd.model.dto.AttendedCalendarItem"))  {
            objectType = 1;
            calendarItem = new CalendarItem();
            return;
        }
        if(localName.equals("id"))  {
            // An id nested under activity1, activity2 or activity3 keeps the CALENDAR_ACTIVITY
            // state, so its text is stored as the activity instead of the item's event id.
            if(currentState == CALENDAR_ACTIVITY) {
                return;
            }
            if(objectType == 0) {
                currentState = SCHEDULE_ID;
            } else {
                currentState = CALENDAR_ID;
            }
            return;
        }
        // name is taken only for schedules; inside a calendar item the state stays as it was.
        if(localName.equals("name"))  {
            if(objectType == 0) {
                currentState = SCHEDULE_NAME;
            }
            return;
        }
        // description, studioId and the schedule flags below map to schedule fields whatever
        // objectType holds.
        if(localName.equals("description"))  {
            currentState = SCHEDULE_DESCRIPTION;
            return;
        }
        if(localName.equals("scheduleItemId"))  {
            currentState = CALENDAR_SCHEDULE_ID;
            return;
        }
        if(localName.equals("date"))  {
            if(objectType == 0) {
                currentState = SCHEDULE_DATE;
            } else {
                currentState = CALENDAR_DATE;
            }
            return;
        }
        if(localName.equals("beginTime"))  {
            if(objectType == 0) {
                currentState = SCHEDULE_BEGIN_TIME;
            } else {
                currentState = CALENDAR_BEGIN_TIME;
            }
            return;
        }
        if(localName.equals("endTime"))  {
            if(objectType == 0) {
                currentState = SCHEDULE_END_TIME;
            } else {
                currentState = CALENDAR_END_TIME;
            }
            return;
        }
        if(localName.equals("studioId"))  {
            currentState = SCHEDULE_STUDIO_ID;
           return;
        }
        if(localName.equals("minBeltId"))  {
            if(objectType == 0) {
                currentState = SCHEDULE_MIN_BELT_ID;
            } else {
                currentState = CALENDAR_MIN_BELT_ID;
            }
            return;
        } 
        if(localName.equals("maxBeltId"))  {
            if(objectType == 0) {
                currentState = SCHEDULE_MAX_BELT_ID;
            } else {
                currentState = CALENDAR_MAX_BELT_ID;
            }
            return;
        }
        // List elements turn on list mode, so the state survives each child's end tag and every
        // child's text reaches the setter.
        if(localName.equals("ageRangeIds"))  {
            currentState = CALENDAR_AGE_RANGES;
            isInReadingListMode = true;
            return;
        }
        if(localName.equals("instructorIds"))  {
            currentState = CALENDAR_INSTRUCTORS;
            isInReadingListMode = true;
            return;
        }
        if(localName.equals("concernedStudentIdList")) {
            currentState = CALENDAR_CONCERNED_STUDENTS;
            return;
        }
         // All three activity elements share one state, so each one's text goes through
         // setActivity.
         if(localName.equals("activity1") || localName.equals("activity2") || localName.equals("activity3")) {
           currentState = CALENDAR_ACTIVITY;
           return;
        }
        if(localName.equals("attenders")) {
            currentState = CALENDAR_ATTENDANTS;
            return;
        }
        // status is mapped only once a calendar item has been started; before that the element is
        // ignored.
        if(localName.equals("status") && calendarItem != null) {
            currentState = CALENDAR_STATUS;
            return;
        }
        if(localName.equals("cancelReason")) {
            currentState = CALENDAR_CANCELLED_REASON;
            return;
        }
        if(localName.equals("isTestClass")) {
            currentState = SCHEDULE_IS_TEST_CLASS;
            return;
        }
        if(localName.equals("students"))  {
            currentState = CALENDAR_STUDENTS;
            isInReadingListMode = true;
            return;
        }
        if(localName.equals("isVirtualClass"))  {
            currentState = SCHEDULE_IS_VIRTUAL_CLASS;
            return;
        }
        if(localName.equals("isOnsiteClass"))  {
            currentState = SCHEDULE_IS_ONSITE_CLASS;
            return;
        }
        if(localName.equals("maxOnsiteAttendees"))  {
            currentState = SCHEDULE_MAX_ONSITE_ATTENDEES;
            return;
        }
        if(localName.equals("isSendNotification"))  {
            currentState = SCHEDULE_IS_SEND_NOTIFICATION;
            return;
        }
        if(localName.equals("isNotificationSent"))  {
            currentState = SCHEDULE_IS_NOTIFICATION_SENT;
        }
    }
    
    /**
     * Returns the handler's own list, not a copy, in the order the calendar items' end tags were
     * read.
     */
    public List<CalendarItem> getCalendarList() {
        return calendarItems;
    }
}
