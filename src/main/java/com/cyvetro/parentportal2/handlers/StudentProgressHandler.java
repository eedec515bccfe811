/*
 * Builds a list of StudentProgress records from the SAX events of an XML response, pairing each
 * record with a Student. startElement opens a fresh Student and StudentProgress pair at each
 * com.cyvetro.tkd.model.PublicStudentProgress element. For each recognised child element it
 * records in currentState which field the child's text belongs to. endElement then converts that
 * text and writes it to whichever object owns the field, and at the wrapper's end it links the
 * Student into the progress record and appends it. After parsing, callers read the results through
 * getStudentProgressList, or through getStudentProgress for a single-record response.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Student;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StudentProgressHandler extends XMLHandler {
    /**
     * Objects under construction for the wrapper element that is open; both are replaced at every
     * wrapper start, so each appended record gets its own instances.
     */
    Student student;
    StudentProgress studentProgress;
    /**
     * Field states held in currentState from a child's start until its end. The switch needs them
     * distinct, and keeping them apart from NONE matters because currentState is reset to NONE
     * after every element.
     */
    public final int STUDENT_PROGRESS_ID = 1;
    public final int STUDENT_ACCOUNT_HOLDER_ID = 2;
    public final int STUDENT_STUDENT_ID = 3;
    public final int STUDENT_FIRST_NAME = 4;
    public final int STUDENT_LAST_NAME = 5;
    public final int STUDENT_SEX = 6;
    public final int STUDENT_BIRTHDAY = 7;
    public final int STUDENT_PICTURE_TIMESTAMP = 8;
    public final int STUDENT_PICTURE_URL = 9;
    public final int STUDENT_BELT_ID = 10;
    public final int STUDENT_PROGRESS_STATUS = 11;
    public final int STUDENT_CURRENT_TEST_TICKET_ID = 12;
    public final int STUDENT_CURRENT_TEST_ID = 13;
    public final int STUDENT_PAYMENT_STATUS = 14;
    public final int STUDENT_UNIFORM_SIZE_ID = 15;
    public final int STUDENT_BELT_SIZE_ID = 16;
    public final int STUDENT_IS_DELETED = 17;
    public final int STUDENT_IS_RECEIVE_BELT = 18;
    public final int STUDENT_IS_SUSPENDED = 19;
    public final int STUDENT_TARGET_BELT_ID = 20;
    public final int STUDENT_TOTAL_ATTENDANCES = 21;
    public final int STUDENT_EMAIL = 22;
    public final int STUDENT_ATTENDANCE_THRESHOLD = 23;

    /**
     * Results in document order. The list is created once in the constructor and never cleared in
     * startDocument, so parsing a second document with the same handler appends to the earlier
     * records.
     */
    List<StudentProgress> studentProgresses;

    public StudentProgressHandler() {
        studentProgresses = new ArrayList<StudentProgress>();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // At the wrapper's end the Student is attached only after all its fields have been read.
        // The return skips the field switch so the wrapper's own text never lands in a field.
        if (localName.equals("com.cyvetro.tkd.model.PublicStudentProgress")) {

            studentProgress.setStudent(student);
            studentProgresses.add(studentProgress);
            return;
        }
        // Text of the element that is ending, converted below according to the field startElement
        // selected.
        String currentValue = currentValues.toString();

        // Fields are split between the two objects: identity, name, sex, birthday, picture, belt,
        // size and email go on the Student, while status, test, payment, attendance and flag
        // fields go on the StudentProgress.
        switch (currentState) {

            case STUDENT_PROGRESS_ID:
                studentProgress.setStudentProgressId(currentValue);
                break;
            case STUDENT_ACCOUNT_HOLDER_ID:
                student.setAccountHolderId(currentValue);
                break;
            case STUDENT_STUDENT_ID:
                student.setUserId(currentValue);
                break;
            case STUDENT_FIRST_NAME:
                student.setFirstName(currentValue);
                break;
            case STUDENT_LAST_NAME:
                student.setLastName(currentValue);
                break;
            case STUDENT_SEX:
                student.setSex(currentValue);
                break;
            case STUDENT_BIRTHDAY:
                // Date text goes through Utils.stringToDate and its result is stored as returned.
                student.setBirthday(Utils.stringToDate(currentValue));
                break;
            case STUDENT_PICTURE_TIMESTAMP:
                student.setPictureUploadedTimestamp(Utils.stringToDate(currentValue));
                break;
            case STUDENT_PICTURE_URL:
                student.setPictureUrl(currentValue);
                break;
            case STUDENT_BELT_ID:
                student.setBeltId(currentValue);
                break;
            case STUDENT_PROGRESS_STATUS:
                studentProgress.setProgressStatus(currentValue);
                break;
            case STUDENT_CURRENT_TEST_TICKET_ID:
                studentProgress.setCurrentTestTicketId(currentValue);
                break;
            case STUDENT_CURRENT_TEST_ID:
                studentProgress.setCurrentTestId(currentValue);
                break;
            case STUDENT_PAYMENT_STATUS:
                studentProgress.setPaymentStatus(currentValue);
                break;
            case STUDENT_UNIFORM_SIZE_ID:
                student.setUniformSizeId(currentValue);
                break;
            case STUDENT_BELT_SIZE_ID:
                student.setBeltSizeId(currentValue);
                break;
            case STUDENT_IS_DELETED:
                // Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE"
                // gives true while "1", "yes" or an empty element give false.
                studentProgress.setIsDeleted(Boolean.parseBoolean(currentValue));
                break;
            case STUDENT_IS_RECEIVE_BELT:
                studentProgress.setIsReceiveBelt(Boolean.parseBoolean(currentValue));
                break;
            case STUDENT_IS_SUSPENDED:
                studentProgress.setIsSuspended(Boolean.parseBoolean(currentValue));
                break;
            case STUDENT_TARGET_BELT_ID:
                studentProgress.setTargetBeltId(currentValue);
                break;
            case STUDENT_TOTAL_ATTENDANCES:
                // Integer.parseInt accepts only a plain decimal integer. For example, "12" gives
                // 12, but empty text or "12.0" throws NumberFormatException, which ends this
                // callback with that exception.
                studentProgress.setTotalAttendances(Integer.parseInt(currentValue));
                break;
            case STUDENT_EMAIL:
                student.setEmail(currentValue);
                break;
            case STUDENT_ATTENDANCE_THRESHOLD:
                studentProgress.setAttendanceThreshold(Integer.parseInt(currentValue));
                break;
        }
        // Resetting after every end means the text of an unrecognised element, or of a parent
        // ending after its last child, matches no case and has no effect.
        currentState = NONE;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Once the inherited isError flag is set, no new field is selected, so the text of later
        // elements is not stored.
        if (isError) {
            currentState = NONE;
            return;
        }

        // A new wrapper replaces both objects; the previous pair is already in the list if its end
        // tag was seen.
        if (localName.equals("com.cyvetro.tkd.model.PublicStudentProgress")) {
            student = new Student();
            studentProgress = new StudentProgress();
            return;
        }
        // A plain id element maps to the progress record's own id, while studentId becomes the
        // Student's user id and accountHolderId the Student's account holder.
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
        // The picture element holds the picture URL, while pictureUploadedTimestamp carries the
        // upload date.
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
        if (localName.equals("isDeleted")) {
            currentState = STUDENT_IS_DELETED;
            return;
        }
        if (localName.equals("targetBeltId")) {
            currentState = STUDENT_TARGET_BELT_ID;
            return;
        }
        if(localName.equals("totalAttendances")){
            currentState = STUDENT_TOTAL_ATTENDANCES;
            return;
        }
        if(localName.equals("attendanceThreshold")){
            currentState = STUDENT_ATTENDANCE_THRESHOLD;
            return;
        }
        if (localName.equals("progressStatus")) {
            currentState = STUDENT_PROGRESS_STATUS;
            return;
        }
        if (localName.equals("currentTestTicketId")) {
            currentState = STUDENT_CURRENT_TEST_TICKET_ID;
            return;
        }
        if (localName.equals("currentTestId")) {
            currentState = STUDENT_CURRENT_TEST_ID;
            return;
        }
        if (localName.equals("paymentStatus")) {
            currentState = STUDENT_PAYMENT_STATUS;
            return;
        }
        if (localName.equals("uniformSizeId")) {
            currentState = STUDENT_UNIFORM_SIZE_ID;
            return;
        }
        if (localName.equals("beltSizeId")) {
            currentState = STUDENT_BELT_SIZE_ID;
            return;
        }
        // The element is named receiveBelt, without the "is" prefix that the setter uses.
        if (localName.equals("receiveBelt")) {
            currentState = STUDENT_IS_RECEIVE_BELT;
            return;
        }
        if (localName.equals("isSuspended")) {
            currentState = STUDENT_IS_SUSPENDED;
            return;
        }
        if (localName.equals("email")) {
            currentState = STUDENT_EMAIL;
            return;
        }

    }

    /**
     * Returns the live list, so it holds only the records whose wrapper end tag has already been
     * parsed.
     */
    public List<StudentProgress> getStudentProgressList() {
        return studentProgresses;
    }

    /**
     * Suited to single-record responses: returns the first parsed record, or null when no wrapper
     * element was completed.
     */
    public StudentProgress getStudentProgress() {
        if (studentProgresses.size() > 0) {
            return studentProgresses.get(0);
        }
        return null;
    }
}
