/*
 * Serializable record of a student's pretest toward a target belt. It holds ids, a note, who last
 * qualified it and when, lists of skills and requirements, and a test result. The result stays
 * NONE until setResult is called; after that it is PASS or FAIL and cannot return to NONE through
 * this class.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PublicPretest implements Serializable {
    private String id;
    private String studentId;
    private String note;
    private String targetBeltId;
    /**
     * Null until set. The Date is stored and returned as the same object.
     */
    private Date lastQualificationTimestamp;
    private String lastQualifiedBy;
    private String testId;

    /**
     * Both lists are created empty in the constructor, so the add methods work on a new instance.
     */
    private List<PretestSkill> pretestSkills;
    private List<PretestSkill> pretestRequirements;

    /**
     * NONE marks a pretest whose result has not been set.
     */
    private Constants.TEST_RESULT testResult = Constants.TEST_RESULT.NONE;

    public PublicPretest() {
        this.pretestSkills = new ArrayList<>();
        this.pretestRequirements = new ArrayList<>();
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

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTargetBeltId() {
        return targetBeltId;
    }

    public void setTargetBeltId(String targetBeltId) {
        this.targetBeltId = targetBeltId;
    }

    public Date getLastQualificationTimestamp() {
        return lastQualificationTimestamp;
    }

    public void setLastQualificationTimestamp(Date lastQualificationTimestamp) {
        this.lastQualificationTimestamp = lastQualificationTimestamp;
    }

    public String getLastQualifiedBy() {
        return lastQualifiedBy;
    }

    public void setLastQualifiedBy(String lastQualifiedBy) {
        this.lastQualifiedBy = lastQualifiedBy;
    }

    public String getTestId() {
        return testId;
    }

    /**
     * Sets testId, a field separate from id despite the parameter's name.
     */
    public void setTestId(String id) {
        this.testId = id;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this pretest.
     */
    public List<PretestSkill> getPretestSkillList() {
        return this.pretestSkills;
    }
    public void addPretestSkill(PretestSkill skill) {
        this.pretestSkills.add(skill);
    }

    public List<PretestSkill> getPretestRequirementList() {
        return this.pretestRequirements;
    }
    public void addPretestRequirement(PretestSkill req) {
        this.pretestRequirements.add(req);
    }

    public Constants.TEST_RESULT getResult() {
        return testResult;
    }
    /**
     * true maps to PASS and false to FAIL.
     */
    public void setResult(boolean result) {
        if (result) {
            this.testResult = Constants.TEST_RESULT.PASS;
        }
        else {
            this.testResult = Constants.TEST_RESULT.FAIL;
        }
    }
}
