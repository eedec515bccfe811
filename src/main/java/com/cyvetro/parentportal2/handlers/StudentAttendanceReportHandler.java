/*
 * Builds daily attendance reports from XML, each holding the calendar items for that day. A report
 * element starts a StudentDailyAttendanceReport and each calendar item element starts a
 * StudentCalendarItem. Child elements select a state in startElement, and endElement stores the
 * gathered text on the item or the report. An item joins its report when the item closes, and a
 * report joins the list when the report closes.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.StudentCalendarItem;
import com.cyvetro.parentportal2.entities.StudentDailyAttendanceReport;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StudentAttendanceReportHandler extends XMLHandler {
    List<StudentDailyAttendanceReport> attendanceReportList;
    StudentDailyAttendanceReport attendanceReport;

    /**
     * Scratch value for parsed begin and end times; only its hours and minutes are copied.
     */
    Date date;

    final public int CALENDAR_ID = 1;
    final public int CALENDAR_BEGIN_TIME = 2;
    final public int CALENDAR_END_TIME = 3;
    final public int REPORT_DATE = 4;
    final public int CALENDAR_SCHEDULE_ID=5;
    final public int CALENDAR_SCHEDULE_NAME = 6;
    final public int CALENDAR_IS_TARDY = 7;
    final public int CALENDAR_INSTRUCTORS = 8;

    StudentCalendarItem calendarItem;

    public void startDocument() throws SAXException {
        super.startDocument();
        attendanceReportList = new ArrayList<>();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Closing the instructor list leaves list mode and clears the state, so later closing tags
        // no longer reach the instructor case.
        if (localName.equals("instructorIds")) {
            isInReadingListMode = false;
            currentState = NONE;
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.dto.CalendarItemInfo")) {
            attendanceReport.addStudentCalendarItem(calendarItem);
            return;
        }

        if (localName.equals("studentDailyAttendanceReport")) {
            attendanceReportList.add(attendanceReport);
            return;
        }

        String value = currentValues.toString();
        switch (currentState) {
            case CALENDAR_ID:
                calendarItem.setCalendarItemId(value);
                break;
            case CALENDAR_BEGIN_TIME:
                // The begin time is built on a clone of the report's date, so the report's date
                // element must close before any item time does. Cloning also gives each item its
                // own Date, so changing one item's time leaves the report and the other items
                // unchanged.
                calendarItem.setBeginTime((Date) attendanceReport.getTime().clone());
                date = Utils.stringToDate(value);
                // setHours and setMinutes use the default time zone and keep the clone's day and
                // seconds; for example, report time day D 00:00 and a parsed 18:30 give day D
                // 18:30.
                calendarItem.getBeginTime().setHours(date.getHours());
                calendarItem.getBeginTime().setMinutes(date.getMinutes());
                break;
            case CALENDAR_END_TIME:
                calendarItem.setEndTime((Date) attendanceReport.getTime().clone());
                date = Utils.stringToDate(value);
                calendarItem.getEndTime().setHours(date.getHours());
                calendarItem.getEndTime().setMinutes(date.getMinutes());
                break;
            case REPORT_DATE:
                attendanceReport.setTime(Utils.stringToDate(value));
                break;
            case CALENDAR_SCHEDULE_ID:
                calendarItem.setScheduleItemId(value);
                break;
            case CALENDAR_SCHEDULE_NAME:
                calendarItem.setScheduleItemName(value);
                break;
            case CALENDAR_IS_TARDY:
                calendarItem.setIsTardy(Boolean.parseBoolean(value));
                break;
            // This case runs for every element that closes inside the instructor list, because
            // list mode keeps the state from being reset; each call passes that element's text to
            // setInstructor.
            case CALENDAR_INSTRUCTORS:
                calendarItem.setInstructor(value);
                break;
        }
        // In list mode the state is kept, so the next entry of the instructor list goes to the
        // same case.
        if (!isInReadingListMode) {
            currentState = NONE;
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (isError) {
            currentState = NONE;
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.dto.CalendarItemInfo")) {
            calendarItem = new StudentCalendarItem();
            return;
        }

        if (localName.equals("studentDailyAttendanceReport")) {
            attendanceReport = new StudentDailyAttendanceReport();
            return;
        }

        if (localName.equals("calendarItemId")) {
            currentState = CALENDAR_ID;

            return;
        }

        if (localName.equals("scheduleItemId")) {
            currentState = CALENDAR_SCHEDULE_ID;
            return;
        }

        if (localName.equals("scheduleItemName")) {
            currentState = CALENDAR_SCHEDULE_NAME;

            return;
        }

        if (localName.equals("date")) {
            currentState = REPORT_DATE;
            return;
        }

        if (localName.equals("beginTime")) {
            currentState = CALENDAR_BEGIN_TIME;

            return;
        }

        if (localName.equals("endTime")) {
            currentState = CALENDAR_END_TIME;

            return;
        }

        if (localName.equals("instructorIds")) {
            currentState = CALENDAR_INSTRUCTORS;
            isInReadingListMode = true;
            return;
        }

    }

    public List<StudentDailyAttendanceReport> getAttendanceReportList() {
        return attendanceReportList;
    }

}
