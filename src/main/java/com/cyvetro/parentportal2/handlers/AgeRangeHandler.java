/*
 * Turns SAX events into AgeRange objects. Each AgeRange element creates a new range, and child
 * tags choose which field its text fills when the tag closes: id, min, max, label and
 * usedForDefiningTest. Finished ranges are collected in order, and getAgeRangeList returns them.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.AgeRange;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AgeRangeHandler extends XMLHandler {
    /**
     * Field codes used as switch case labels, so they must remain distinct final constants.
     */
    public final int AGE_RANGE_ID = 1;
    public final int AGE_RANGE_MIN = 2;
    public final int AGE_RANGE_MAX = 3;
    public final int AGE_RANGE_DEFINE_TEST = 4;
    public final int AGE_RANGE_LABEL = 5;
    List<AgeRange> ageRanges;
    AgeRange ageRange;

    public AgeRangeHandler() {
        ageRanges = new ArrayList<>();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        String strVal;
        // The closing wrapper adds the range to the list and returns before the switch, so its own
        // text is not stored.
        if (localName.equals("com.cyvetro.tkd.model.AgeRange")) {
            ageRanges.add(ageRange);
            return;
        } else {
            strVal = currentValues.toString();
        }
        switch (currentState) {
            case AGE_RANGE_ID:
                ageRange.setId(strVal);
                break;
            case AGE_RANGE_DEFINE_TEST:
                ageRange.setIsUsedForDefiningTest(Boolean.parseBoolean(strVal));
                break;
            case AGE_RANGE_LABEL:
                ageRange.setName(strVal);
                break;
            case AGE_RANGE_MAX:
                // Integer.parseInt throws NumberFormatException for text that is not a whole
                // number, such as empty text or "5.5", and that exception propagates out of
                // endElement.
                ageRange.setMaxAge(Integer.parseInt(strVal));
                break;
            case AGE_RANGE_MIN:
                ageRange.setMinAge(Integer.parseInt(strVal));
                break;
        }
        // Reset after every closing tag, so only the element that selected a field writes to it.
        currentState = NONE;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Base class error state: no field is selected, so nothing is stored.
        if (isError) {
            currentState = NONE;
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.AgeRange")) {
            ageRange = new AgeRange();
            return;
        }
        if (localName.equals("id")) {
            currentState = AGE_RANGE_ID;
            return;
        }
        if (localName.equals("min")) {
            currentState = AGE_RANGE_MIN;
            return;
        }
        if (localName.equals("max")) {
            currentState = AGE_RANGE_MAX;
            return;
        }
        // The label text becomes the range's name.
        if (localName.equals("label")) {
            currentState = AGE_RANGE_LABEL;
            return;
        }
        if (localName.equals("usedForDefiningTest")) {
            currentState = AGE_RANGE_DEFINE_TEST;
            return;
        }
    }

    /**
     * Returns the live list held by this handler.
     */
    public List<AgeRange> getAgeRangeList() {
        return ageRanges;
    }
}
