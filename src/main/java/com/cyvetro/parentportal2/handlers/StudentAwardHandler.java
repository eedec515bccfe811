/*
 * Parses an XML listing of award items into StudentAward objects. startElement opens an award or
 * selects the field that is starting, and endElement converts the gathered text, stores it on the
 * open award and resets the state. Each award is appended when its element closes. The list is
 * created with the handler, not in startDocument, so a second parse with the same instance appends
 * its awards after the first parse's awards.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.StudentAward;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects StudentAward objects, one per "com.cyvetro.tkd.model.AwardItem" element.
 */
public class StudentAwardHandler extends XMLHandler {
    List<StudentAward> studentAwards = new ArrayList<>();
    StudentAward studentAward;

    final public int AWARD_ID = 1;
    final public int AWARD_AWARD_ID = 2;
    final public int AWARD_NOTE = 3;
    final public int AWARD_TIMESTAMP = 4;
    final public int AWARD_AWARDED_BY = 5;
    final public int AWARD_STUDENT_ID=6;

    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equals("com.cyvetro.tkd.model.AwardItem")) {
            studentAwards.add(studentAward);
            return;
        }

        String value = currentValues.toString();
        switch (currentState) {
            case AWARD_ID:
                studentAward.setId(value);
                break;
            case AWARD_AWARD_ID:
                studentAward.setAwardId(value);
                break;
            case AWARD_NOTE:
                studentAward.setNote(value);
                break;
            case AWARD_TIMESTAMP:
                // Utils.stringToDate converts the timestamp text and decides which format is
                // accepted.
                studentAward.setAwardTimestamp(Utils.stringToDate(value));
                break;
            case AWARD_AWARDED_BY:
                studentAward.setAwardedBy(value);
                break;
            case AWARD_STUDENT_ID:
                studentAward.setStudentId(value);
                break;
        }
        // Reset after every closing tag, so a later non-field tag cannot write its text into the
        // last field.
        currentState = NONE;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // While the inherited error flag is set, the field state is cleared and no award is
        // created.
        if (isError) {
            currentState = NONE;
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.AwardItem")) {
            studentAward = new StudentAward();
            return;
        }

        if (localName.equals("id")) {
            currentState = AWARD_ID;
            return;
        }

        if (localName.equals("awardId")) {
            currentState = AWARD_AWARD_ID;
            return;
        }

        if (localName.equals("note")) {
            currentState = AWARD_NOTE;
            return;
        }

        if (localName.equals("awardedBy")) {
            currentState = AWARD_AWARDED_BY;
            return;
        }

        if (localName.equals("awardTimestamp")) {
            currentState = AWARD_TIMESTAMP;
            return;
        }

        // This is the last check, so it needs no return.
        if (localName.equals("studentId")) {
            currentState = AWARD_STUDENT_ID;
        }
    }

    /**
     * Returns the handler's own list, so a later parse with this handler changes the list an
     * earlier caller holds.
     */
    public List<StudentAward> getStudentAwardList() {
        return studentAwards;
    }
}
