/*
 * Builds pretest qualification records from XML, with one PublicPretest for each pretest element,
 * holding that pretest's skills and requirements. Skill and requirement elements share one
 * PretestSkill type and one current object. When it closes, a skill is added through
 * addPretestSkill and a requirement through addPretestRequirement. Field elements select a state
 * when they open, and when they close, endElement stores the text on the pretest, or for
 * isQualified and the skill or requirement id, on the current PretestSkill. A pretest joins the
 * list when its element closes.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.PretestSkill;
import com.cyvetro.parentportal2.entities.PublicPretest;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StudentPretestQualificationHandler extends XMLHandler {

    /**
     * Replaced by startDocument for each parse, and null before the first one.
     */
    List<PublicPretest> publicPretestList;
    PublicPretest publicPretest;
    /**
     * Shared by skill and requirement elements; whichever opened last receives isQualified and the
     * id.
     */
    PretestSkill pretestSkill;

    Date date;

    final public int PRETEST_ID = 1;
    final public int PRETEST_LAST_QUALIFIED_TIME_STAMP = 2;
    final public int PRETEST_TEST_ID = 3;
    final public int PRETEST_TARGET_BELT_ID = 4;
    final public int PRETEST_IS_QUALIFIED = 5;
    final public int PRETEST_STUDENT_ID = 6;
    final public int PRETEST_IS_SEND_EMAIL_SUCCESS = 7;
    final public int PRETEST_LAST_QUALIFIED_BY = 8;
    final public int PRETEST_SKILL_ID = 9;
    final public int PRETEST_NOTE = 10;
    final public int PRETEST_PASS = 11;

    public void startDocument() throws SAXException {
        super.startDocument();
        publicPretestList = new ArrayList<>();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equals("com.cyvetro.tkd.model.PublicPreTestSkill")) {
            publicPretest.addPretestSkill(pretestSkill);
        }

        if (localName.equals("com.cyvetro.tkd.model.PublicPreTestRequirement")) {
            publicPretest.addPretestRequirement(pretestSkill);
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.PublicPreTest")) {
            publicPretestList.add(publicPretest);
            return;
        }

        String value = currentValues.toString();
        switch (currentState) {
            case PRETEST_ID:
                publicPretest.setId(value);
                break;
            case PRETEST_LAST_QUALIFIED_TIME_STAMP:
                publicPretest.setLastQualificationTimestamp(Utils.stringToDate(value));
                break;
            case PRETEST_TEST_ID:
                publicPretest.setTestId(value);
                break;
            case PRETEST_TARGET_BELT_ID:
                publicPretest.setTargetBeltId(value);
                break;
            case PRETEST_IS_QUALIFIED:
                // isQualified belongs to the skill or requirement being read, not to the pretest.
                pretestSkill.setIsQualified(Boolean.parseBoolean(value));
                break;
            case PRETEST_STUDENT_ID:
                publicPretest.setStudentId(value);
                break;
            case PRETEST_LAST_QUALIFIED_BY:
                publicPretest.setLastQualifiedBy(value);
                break;
            case PRETEST_SKILL_ID:
                pretestSkill.setId(value);
                break;
            case PRETEST_NOTE:
                publicPretest.setNote(value);
                break;
            case PRETEST_PASS:
                // The success element sets the pretest's result; as with every
                // Boolean.parseBoolean here, only "true" in any letter case yields true.
                publicPretest.setResult(Boolean.parseBoolean(value));
                break;
        }
        currentState = NONE;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // While the inherited error flag is set, opening tags neither create objects nor select a
        // field.
        if (isError) {
            currentState = NONE;
            return;
        }

        // Both element names create the same type; endElement picks the collection from the
        // closing tag's name.
        if (localName.equals("com.cyvetro.tkd.model.PublicPreTestSkill") ||
                (localName.equals("com.cyvetro.tkd.model.PublicPreTestRequirement"))) {

            pretestSkill = new PretestSkill();
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.PublicPreTest")) {
            publicPretest = new PublicPretest();
            return;
        }

        // Every element named id, wherever it sits, sets the pretest id; ids for a skill or
        // requirement come only from skillId or requirementId.
        if (localName.equals("id")) {
            currentState = PRETEST_ID;
            return;
        }

        if (localName.equals("testId")) {
            currentState = PRETEST_TEST_ID;
            return;
        }

        if (localName.equals("targetBeltId")) {
            currentState = PRETEST_TARGET_BELT_ID;
            return;
        }

        if (localName.equals("isQualified")) {
            currentState = PRETEST_IS_QUALIFIED;
            return;
        }

        if (localName.equals("studentId")) {
            currentState = PRETEST_STUDENT_ID;
            return;
        }

        if (localName.equals("lastQualifiedBy")) {
            currentState = PRETEST_LAST_QUALIFIED_BY;
            return;
        }

        if (localName.equals("lastQualificationTimestamp")) {
            currentState = PRETEST_LAST_QUALIFIED_TIME_STAMP;
            return;
        }

        // Skills and requirements name their id element differently, but both fill the
        // PretestSkill id.
        if (localName.equals("skillId") || localName.equals("requirementId")) {
            currentState = PRETEST_SKILL_ID;
            return;
        }

        if (localName.equals("note")) {
            currentState = PRETEST_NOTE;
            return;
        }

        if (localName.equals("sendEmailSuccess")) {
            currentState = PRETEST_IS_SEND_EMAIL_SUCCESS;
            return;
        }

        if (localName.equals("success")) {
            currentState = PRETEST_PASS;
            return;
        }

    }

    /**
     * Returns null if no parse has started yet.
     */
    public List<PublicPretest> getPretestQualificationList() {
        return publicPretestList;
    }
}
