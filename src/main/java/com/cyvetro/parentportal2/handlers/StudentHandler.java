/*
 * Reads student progress records from XML into Student objects, one per progress element, in
 * document order. startElement creates a Student or selects the field that is beginning.
 * endElement converts the text gathered for that field, stores it and resets the state to NONE.
 * Dates go through Utils.stringToDate, and the picture element fills the picture URL.
 * getStudentList returns every student read and getStudent the first one; the list lives as long
 * as the handler, so a second parse appends to it.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Student;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds Student objects from "com.cyvetro.tkd.model.PublicStudentProgress" elements.
 */
public class StudentHandler extends XMLHandler {

    /**
     * Created with the handler; startDocument does not clear it.
     */
    List<Student> students = new ArrayList<>();
    Student student;

    final public int STUDENT_PROGRESS_ID = 1;
    final public int STUDENT_ACCOUNT_HOLDER_ID = 2;
    final public int STUDENT_STUDENT_ID = 3;
    final public int STUDENT_FIRST_NAME = 4;
    final public int STUDENT_LAST_NAME = 5;
    final public int STUDENT_SEX = 6;
    final public int STUDENT_BIRTHDAY = 7;
    final public int STUDENT_PICTURE_TIMESTAMP = 8;
    final public int STUDENT_PICTURE_URL = 9;
    final public int STUDENT_BELT_ID = 10;

    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equals("com.cyvetro.tkd.model.PublicStudentProgress")) {
            // A student is added only when its progress element closes, after all of its fields
            // have been set.
            students.add(student);
            return;
        }

        String value = currentValues.toString();
        // STUDENT_PROGRESS_ID has no case: "id" is the progress record's id, which a Student does
        // not hold.
        switch (currentState) {

            case STUDENT_ACCOUNT_HOLDER_ID:
                student.setAccountHolderId(value);
                break;
            case STUDENT_STUDENT_ID:
                // The studentId element fills the Student's user id.
                student.setUserId(value);
                break;

            case STUDENT_FIRST_NAME:
                student.setFirstName(value);
                break;
            case STUDENT_LAST_NAME:
                student.setLastName(value);
                break;
            case STUDENT_SEX:
                student.setSex(value);
                break;
            // Birthday and picture timestamp both go through Utils.stringToDate, which decides
            // which text format is accepted.
            case STUDENT_BIRTHDAY:
                student.setBirthday(Utils.stringToDate(value));
                break;
            case STUDENT_PICTURE_TIMESTAMP:
                student.setPictureUploadedTimestamp(Utils.stringToDate(value));
                break;
            case STUDENT_PICTURE_URL:
                student.setPictureUrl(value);
                break;
            case STUDENT_BELT_ID:
                student.setBeltId(value);
                break;
        }
        // Because of this reset, the closing tag of a progress element or wrapper, which selected
        // no field, stores nothing.
        currentState = NONE;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (isError) {
            currentState = NONE;
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.PublicStudentProgress")) {
            student = new Student();
            return;
        }

        // These three checks have no return, so control runs on through the later comparisons;
        // none of those match the same name, so the state set here stays.
        if (localName.equals("id")) {
            currentState = STUDENT_PROGRESS_ID;
        }

        if (localName.equals("studentId")) {
            currentState = STUDENT_STUDENT_ID;
        }

        if (localName.equals("accountHolderId")) {
            currentState = STUDENT_ACCOUNT_HOLDER_ID;
        }

        if (localName.equals("firstName")) {
            currentState = STUDENT_FIRST_NAME;
            return;
        }

        if (localName.equals("lastName")) {
            currentState = STUDENT_LAST_NAME;
            return;
        }

        if (localName.equals("sex")) {
            currentState = STUDENT_SEX;
            return;
        }

        if (localName.equals("birthday")) {
            currentState = STUDENT_BIRTHDAY;
            return;
        }

        if (localName.equals("picture")) {
            currentState = STUDENT_PICTURE_URL;
            return;
        }

        if (localName.equals("pictureUploadedTimestamp")) {
            currentState = STUDENT_PICTURE_TIMESTAMP;
            return;
        }

        if (localName.equals("beltId")) {
            currentState = STUDENT_BELT_ID;
            return;
        }

    }

    public List<Student> getStudentList() {
        return students;
    }

    /**
     * Returns the first student read, or null if the document held none; an empty listing gives
     * null, and a listing of three gives the first of the three.
     */
    public Student getStudent() {
        if (students.size() > 0) {
            return students.get(0);
        }
        return null;
    }
}
