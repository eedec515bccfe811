/*
 * Turns an XML attendance listing into a list of PublicAttendance objects, one per record element,
 * in document order. startElement opens a new record or stores which field is starting in the
 * inherited currentState. endElement writes the text held in the inherited currentValues through
 * the matching setter and then resets the state to NONE. A record joins the list only when its
 * closing tag arrives, and startDocument replaces the list, so each parse starts empty.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.PublicAttendance;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that builds one PublicAttendance per "com.cyvetro.tkd.model.PublicAttendance"
 * element and collects them in document order.
 */
public class StudentAttendanceHandler extends XMLHandler {

    /**
     * Null until startDocument runs, so getPublicAttendances returns null on a handler that has
     * not parsed anything yet.
     */
    List<PublicAttendance> publicAttendances;
    /**
     * The record being filled; every field setter writes to whichever record element was opened
     * most recently.
     */
    PublicAttendance publicAttendance;

    /**
     * State codes for currentState; they must differ from each other and from the inherited NONE.
     */
    final public int CALENDAR_ITEM_ID = 1;
    final public int STUDENT_ID = 2;
    final public int TARDY = 3;
    final public int INSTRUCTOR = 4;
    final public int ADMIN = 5;
    final public int TRUSTED = 6;
    final public int IS_VIRTUAL = 7;

    public void startDocument() throws SAXException {
        super.startDocument();
        publicAttendances = new ArrayList<>();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equals("com.cyvetro.tkd.model.PublicAttendance")) {
            publicAttendances.add(publicAttendance);
            return;
        }

        String value = currentValues.toString();
        switch (currentState) {
            case CALENDAR_ITEM_ID:
                publicAttendance.setCalendarItemid(value);
                break;
            case STUDENT_ID:
                publicAttendance.setStudentId(value);
                break;
            case TARDY:
                // Boolean.parseBoolean yields true only for "true" in any letter case, so empty
                // text or "1" both become false.
                publicAttendance.setTardy(Boolean.parseBoolean(value));
                break;
            case INSTRUCTOR:
                publicAttendance.setInstructor(Boolean.parseBoolean(value));
                break;
            case ADMIN:
                publicAttendance.setAdmin(Boolean.parseBoolean(value));
                break;
            case TRUSTED:
                publicAttendance.setTrusted(Boolean.parseBoolean(value));
                break;
            case IS_VIRTUAL:
                publicAttendance.setVirtual(Boolean.parseBoolean(value));
                break;
        }
        // Because the state is reset after every closing tag, the closing tag of a wrapper
        // element, which selected no field, stores nothing.
        currentState = NONE;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // While the inherited error flag is set, no field is selected, so the closing tags that
        // follow store no text.
        if (isError) {
            currentState = NONE;
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.PublicAttendance")) {
            publicAttendance = new PublicAttendance();
            return;
        }

        if (localName.equals("calendarItemId")) {
            currentState = CALENDAR_ITEM_ID;
            return;
        }

        if (localName.equals("studentId")) {
            currentState = STUDENT_ID;
            return;
        }

        if (localName.equals("tardy")) {
            currentState = TARDY;
            return;
        }

        if (localName.equals("instructor")) {
            currentState = INSTRUCTOR;
            return;
        }

        if (localName.equals("admin")) {
            currentState = ADMIN;
            return;
        }

        if (localName.equals("trusted")) {
            currentState = TRUSTED;
            return;
        }

        if (localName.equals("isVirtual")) {
            currentState = IS_VIRTUAL;
            return;
        }
    }

    public List<PublicAttendance> getPublicAttendances() {
        return publicAttendances;
    }
}
