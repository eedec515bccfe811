/*
 * Holds one student's result for a test as a serializable record: ids linking it to the student,
 * judge, calendar item, test and ticket, two dates, two skill lists and a pass/fail/none state.
 * The constructor gives both skill lists and the result usable values, so callers can append
 * skills and read the result right away. The skill lists grow only through the add methods, and
 * the result changes only through setResult.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Test Result class
 */
public class PublicTestResult implements Serializable {
    private String id;

    private String studentId;
    private String judgeId;
    private String calendarItemId;
    private String testId;
    private String testTicketId;

    private Date testDate;
    private Date lastJudgementTimestamp;
    /**
     * Skills recorded for this result; the list is created empty in the constructor and never
     * replaced.
     */
    private List<TestResultSkill> testResultSkills;
    /**
     * Skills the test requires, stored with the same TestResultSkill type as the recorded skills.
     */
    private List<TestResultSkill> testRequirementSkills;
    private Constants.TEST_RESULT testResult;

    //The result for a test, pass, fail or none


    public PublicTestResult() {
        // Both lists start empty rather than null, so the add and get methods work on a fresh
        // object.
        this.testResultSkills = new ArrayList<>();
        this.testRequirementSkills = new ArrayList<>();
        // NONE marks a result that has not been judged; setResult can only replace it with PASS or
        // FAIL.
        this.testResult = Constants.TEST_RESULT.NONE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String id) {
        this.studentId = id;
    }

    public String getJudgeId() {
        return judgeId;
    }

    public void setJudgeId(String id) {
        this.judgeId = id;
    }


    public String getCalendarItemId() {
        return calendarItemId;
    }

    public void setCalendarItemId(String id) {
        this.calendarItemId = id;
    }

    public Date getTestDate() {
        return testDate;
    }

    public void setTestDate(Date date) {
        this.testDate = date;
    }

    public Date getLastJudgementTimestamp() {
        return lastJudgementTimestamp;
    }

    public void setLastJudgementTimestamp(Date date) {
        this.lastJudgementTimestamp = date;
    }


    public String getTestTicketId() {
        return testTicketId;
    }

    public void setTestTicketId(String id) {
        this.testTicketId = id;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String id) {
        this.testId = id;
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this object.
     */
    public List<TestResultSkill> getTestResultSkillList() {
        return testResultSkills;
    }

    public void addTestResultSkill(TestResultSkill testResultSkill) {
        this.testResultSkills.add(testResultSkill);
    }

    public List<TestResultSkill> getTestRequirementSkillList() {
        return testRequirementSkills;
    }

    public void addTestRequirementSkill(TestResultSkill testRequirementSkill) {
        this.testRequirementSkills.add(testRequirementSkill);
    }

    public Constants.TEST_RESULT getResult() {
        return testResult;
    }

    /**
     * Maps the boolean to PASS for true and FAIL for false; there is no way back to NONE through
     * this method.
     */
    public void setResult(boolean pass) {
        if (pass) {
            this.testResult = Constants.TEST_RESULT.PASS;
        } else {
            this.testResult = Constants.TEST_RESULT.FAIL;
        }

    }
}
