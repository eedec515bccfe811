/*
 * Builds a list of Test entities from a SAX parse of PublicTest XML records. startElement creates
 * a new Test at each record's opening tag and records in the inherited currentState which field
 * the next element holds. endElement then writes the buffered text from currentValues into that
 * field and resets the state. A record joins the list only when its closing tag arrives, so
 * getTestList is meant to be read after parsing ends. Skills and requirements switch on the
 * inherited list mode so several child values land on one Test.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Test;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TestHandler extends XMLHandler {
	/**
	 * Record being filled. It is replaced at each PublicTest opening tag, so field elements must
	 * sit inside one; otherwise the setters run on null or on the previous record.
	 */
	Test test;
	/**
	 * State codes kept in currentState between startElement and endElement; each selects one case
	 * in the endElement switch.
	 */
	public final int TEST_ID =1;
	public final int TEST_NAME =2;
	public final int TEST_DESCRIPTION = 3;
	public final int TEST_SKILL_ID = 4;
	public final int TEST_AGE_RANGE_ID = 5;
	public final int TEST_BELT_ID = 6;
	public final int TEST_STUDIO_ID = 7;
	public final int TEST_SCHOOL_ID = 8;
	public final int TEST_REQUIREMENT_ID = 9;
    public final int TEST_PRICE = 10;
	List<Test> tests;

    public TestHandler() {
        super();
        tests = new ArrayList<Test>();
    }

    @Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void endElement(String namespaceUri, String localName, String qName) throws SAXException {
		super.endElement(namespaceUri, localName, qName);
        // A skills or requirements closing tag carries no value of its own, so it only leaves list
        // mode and clears the state in the else branch.
        if (!(localName.equals("skills") || localName.equals("requirements"))) {
            if (localName.equals("com.cyvetro.tkd.model.PublicTest")) {
                tests.add(test);
            }
            else {
                String s = currentValues.toString();
                switch (currentState) {
                    case TEST_ID:
                        test.setId(s);
                        break;
                    case TEST_NAME:
                        test.setName(s);
                        break;
                    case TEST_DESCRIPTION:
                        test.setDescription(s);
                        break;
                    case TEST_SKILL_ID:
                        test.setSkill(s);
                        break;
                    case TEST_AGE_RANGE_ID:
                        test.setAgeRangeId(s);
                        break;
                    case TEST_BELT_ID:
                        test.setBeltId(s);
                        break;
                    case TEST_STUDIO_ID:
                        test.setStudioId(s);
                        break;
                    case TEST_SCHOOL_ID:
                        test.setSchoolId(s);
                        break;
                    case TEST_REQUIREMENT_ID:
                        test.setRequirement(s);
                        break;
                    case TEST_PRICE:
                        // An empty price element leaves the price unset, since
                        // Float.parseFloat("") would throw NumberFormatException; "12.50" becomes
                        // 12.5f.
                        if(!s.equals(""))
                            test.setPrice(Float.parseFloat(s));
                        break;
                }

                // In list mode currentState stays on the skill or requirement state, so each child
                // element's text goes to the same setter, which adds it to the list.
                if (!isInReadingListMode)
                    currentState = NONE;
            }
        }
        else {
            isInReadingListMode = false;
            currentState = NONE;
        }
	}
	
	@Override
	public void startElement(String namespaceUri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceUri, localName, qName, atts);
		// When the base handler flags an error, no field code is set, so later text is not written
		// to any field.
		if (isError) {
			currentState = NONE;
			return;
		}

        if(localName.equals("com.cyvetro.tkd.model.PublicTest")) {
            test = new Test();
        }
        else if(localName.equals("id")) {
            currentState = TEST_ID;
        }
        else if(localName.equals("name")) {
            currentState = TEST_NAME;
        }
        else if(localName.equals("description")) {
            currentState = TEST_DESCRIPTION;
        }
        else if(localName.equals("skills")) {
            // Both wrappers keep currentState fixed until their own closing tag, so each child
            // element's text goes through the same setter.
            currentState = TEST_SKILL_ID;
            isInReadingListMode=true;
        }
        else if(localName.equals("requirements")) {
            currentState = TEST_REQUIREMENT_ID;
            isInReadingListMode=true;
        }
        else if(localName.equals("ageRangeId")) {
            currentState = TEST_AGE_RANGE_ID;
        }
        else if(localName.equals("beltId")) {
            currentState = TEST_BELT_ID;
        }
        else if(localName.equals("studioId")) {
            currentState = TEST_STUDIO_ID;
        }
        else if(localName.equals("schoolId")) {
            currentState = TEST_SCHOOL_ID;
        }
        else if(localName.equals("price")) {
            currentState = TEST_PRICE;
        }

    }

    public List<Test> getTestList() {
        return tests;
    }
}
