/*
 * Turns the SAX events of a test-history XML response into a list of PublicTestResult records,
 * each carrying the skill and requirement entries nested inside it. startDocument creates the
 * list. startElement opens a result or a TestResultSkill at their wrapper elements and otherwise
 * records in currentState which field the next text belongs to. endElement writes the converted
 * text to the open result or skill and attaches each finished skill or requirement to the
 * enclosing result. Skills and requirements share one TestResultSkill type and one field mapping;
 * they differ only in which add method receives them.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.PublicTestResult;
import com.cyvetro.parentportal2.entities.TestResultSkill;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StudentTestHistoryHandler extends XMLHandler {
    public final int HISTORY_ID = 1;
    public final int HISTORY_TEST_TICKET_ID= 2;
    public final int HISTORY_TEST_ID = 3;
    public final int HISTORY_CALENDAR_ITEM_ID = 4;
    public final int HISTORY_TEST_DATE = 5;
    public final int HISTORY_STUDENT_ID = 6;
    public final int HISTORY_IS_PRIVATE_NOTE = 7;
    public final int HISTORY_JUDGE_ID = 8;
    public final int HISTORY_LAST_JUDGE_TIMESTAMP = 9;
    public final int HISTORY_SKILL_ID = 10;
    public final int HISTORY_GRADE = 11;
    public final int HISTORY_MODIFY_TIME = 12;
    public final int HISTORY_PASS = 13;
    /**
     * Created anew in startDocument, so each parse starts empty and getTestHistoryList returns
     * null before any parse.
     */
    List<PublicTestResult> publicTestResultList;
    /**
     * The result and skill entry being filled. A skill entry must sit inside a result, since its
     * end attaches it to publicTestResult.
     */
    PublicTestResult publicTestResult;
    TestResultSkill testResultSkill;
    Date date;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
      publicTestResultList=new ArrayList<PublicTestResult>();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // A finished skill goes to the result's skill list. This branch has no return, so the
        // switch below still runs, normally with currentState already NONE from the entry's last
        // child.
        if(localName.equals("com.cyvetro.tkd.model.TestResultSkill")) {
            publicTestResult.addTestResultSkill(testResultSkill);
        }
        // A requirement is also built as a TestResultSkill, but it goes to the separate
        // requirement list.
        if(localName.equals("com.cyvetro.tkd.model.TestResultRequirement")) {
            publicTestResult.addTestRequirementSkill(testResultSkill);
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.PublicTestResult")) {
            publicTestResultList.add(publicTestResult);
            return;
        }
        // Text of the ending field element, routed by the state set in startElement.
        String currentValue = currentValues.toString();
        // HISTORY_LAST_JUDGE_TIMESTAMP and HISTORY_MODIFY_TIME have no case here, so those
        // elements are recognised in startElement but their text is dropped.
        switch(currentState) {
            case HISTORY_ID:
            publicTestResult.setId(currentValue);
            break;
            case HISTORY_TEST_TICKET_ID:
                publicTestResult.setTestTicketId(currentValue);
                break;
            case HISTORY_TEST_ID:
                publicTestResult.setTestId(currentValue);
                break;
            case HISTORY_CALENDAR_ITEM_ID:
                publicTestResult.setCalendarItemId(currentValue);
                break;
            case HISTORY_TEST_DATE:
                publicTestResult.setTestDate(Utils.stringToDate(currentValue));
                break;
            case HISTORY_STUDENT_ID:
                publicTestResult.setStudentId(currentValue);
                break;
            case HISTORY_IS_PRIVATE_NOTE:
                // isStudioPrivateNote belongs to the skill entry, not the result; parseBoolean
                // gives true only for "true" in any letter case.
                testResultSkill.setIsStudioPrivateNote(Boolean.parseBoolean(currentValue));
                break;
            case HISTORY_JUDGE_ID:
                publicTestResult.setJudgeId(currentValue);
                break;
            case HISTORY_SKILL_ID:
                // Both skillId and requirementId land in the entry's id, so the two kinds share
                // one id field.
                testResultSkill.setId(currentValue);
                break;
            case HISTORY_GRADE:
                testResultSkill.setGrade(currentValue);
                break;
            case HISTORY_PASS:
                // isPassed becomes the result flag. Any text other than "true" (ignoring case),
                // including an empty element, gives false.
                publicTestResult.setResult(Boolean.parseBoolean(currentValue));
                break;
        }
        currentState = NONE;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (isError) {
            currentState = NONE;
            return;
        }

        // Both nested kinds start a fresh TestResultSkill, replacing the previous entry, which has
        // already been attached if its end tag came first.
        if(localName.equals("com.cyvetro.tkd.model.TestResultSkill")|| localName.equals("com.cyvetro.tkd.model.TestResultRequirement")) {
            testResultSkill=new TestResultSkill();
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.PublicTestResult")) {
            publicTestResult = new PublicTestResult();
            return;
        }
        // A plain id always sets the result id, even when read while a skill entry is open,
        // because the switch sends HISTORY_ID to publicTestResult.
        if (localName.equals("id")) {
            currentState = HISTORY_ID;
            return;
        }
        if (localName.equals("testTicketId")) {
            currentState = HISTORY_TEST_TICKET_ID;
            return;
        }
        if (localName.equals("testId")) {
            currentState = HISTORY_TEST_ID;
            return;
        }
        if (localName.equals("calendarItemId")) {
            currentState = HISTORY_CALENDAR_ITEM_ID;
            return;
        }
        if (localName.equals("testDate")) {
            currentState = HISTORY_TEST_DATE;
            return;
        }
        if (localName.equals("studentId")) {
            currentState = HISTORY_STUDENT_ID;
            return;
        }
        if (localName.equals("judgeId")) {
            currentState = HISTORY_JUDGE_ID;
            return;
        }
        if (localName.equals("lastJudgementTimestamp")) {
            currentState = HISTORY_LAST_JUDGE_TIMESTAMP;
            return;
        }
        if (localName.equals("skillId")||localName.equals("requirementId")) {
            currentState = HISTORY_SKILL_ID;
            return;
        }
        if (localName.equals("grade")) {
            currentState = HISTORY_GRADE;
            return;
        }
        if (localName.equals("isStudioPrivateNote")) {
            currentState = HISTORY_IS_PRIVATE_NOTE;
            return;
        }
        if (localName.equals("modificationTimestamp")) {
            currentState = HISTORY_MODIFY_TIME;
            return;
        }
        if (localName.equals("isPassed")) {
            currentState = HISTORY_PASS;
            return;
        }
    }

    public List<PublicTestResult> getTestHistoryList(){
     return publicTestResultList;
    }
}
