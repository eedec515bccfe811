/*
 * Reads Belt objects from SAX events. A Belt element creates a new belt, child tags select a field
 * code, and the text of each child is converted and stored when it closes. The level is parsed as
 * an integer and the position word is mapped to a number. Each belt is added to the list when its
 * Belt element closes, and getBeltList returns that list.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Belt;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BeltHandler extends XMLHandler {
    /**
     * Field codes for the endElement switch; being final with literal values lets them serve as
     * case labels, and they must stay distinct.
     */
    public final int BELT_ID = 1;
    public final int BELT_NAME = 2;
    public final int BELT_GUP = 3;
    public final int BELT_COLOR = 4;
    public final int BELT_PRETEST = 5;
    public final int BELT_DEFAULT_ID = 6;
    public final int BELT_STRIPE_COLOR = 7;
    public final int BELT_LEVEL = 8;
    public final int BELT_POSITION = 9;

    List<Belt> belts;
    Belt belt;

    public BeltHandler() {
        belts = new ArrayList<>();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The closing wrapper adds the belt and returns before the switch, so the wrapper's own
        // text is not stored.
        if (localName.equals("com.cyvetro.tkd.model.Belt")) {
            belts.add(belt);
            return;
        }
        String strVal = currentValues.toString();
        switch (currentState) {
            case BELT_ID:
                belt.setId(strVal);
                break;
            case BELT_GUP:
                belt.setGup(strVal);
                break;
            case BELT_NAME:
                belt.setName(strVal);
                break;
            case BELT_COLOR:
                belt.setColor(strVal);
                break;
            case BELT_PRETEST:
                belt.setPretestAttendanceCriteria(strVal);
                break;
            case BELT_DEFAULT_ID:
                belt.setDefaultBeltId(strVal);
                break;
            case BELT_STRIPE_COLOR:
                belt.setStripeColor(strVal);
                break;
            case BELT_LEVEL:
                // Integer.parseInt throws NumberFormatException for non-numeric or empty text, and
                // the exception leaves endElement.
                belt.setLevel(Integer.parseInt(strVal));
                break;
            case BELT_POSITION:
                // The position word is matched ignoring case: "middle" gives 1 and "top" gives 0;
                // any other word leaves the belt's position as it was.
                if (strVal.equalsIgnoreCase("middle")) belt.setPosition(1);
                else if (strVal.equalsIgnoreCase("top")) belt.setPosition(0);
                break;
        }
        // Reset after each closing tag, so only the element that selected a field writes to it.
        currentState = NONE;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // When the base class reports an error, no field is selected and nothing is stored.
        if (isError) {
            currentState = NONE;
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.Belt")) {
            belt = new Belt();
            return;
        }
        if (localName.equals("id")) {
            currentState = BELT_ID;
            return;
        }
        if (localName.equals("name")) {
            currentState = BELT_NAME;
            return;
        }
        if (localName.equals("color")) {
            currentState = BELT_COLOR;
            return;
        }
        if (localName.equals("pretestAttendanceCriteria")) {
            currentState = BELT_PRETEST;
            return;
        }
        if (localName.equals("gup")) {
            currentState = BELT_GUP;
            return;
        }
        if (localName.equals("defaultBeltId")) {
            currentState = BELT_DEFAULT_ID;
            return;
        }
        if (localName.equals("stripeColor")) {
            currentState = BELT_STRIPE_COLOR;
            return;
        }
        if (localName.equals("level")) {
            currentState = BELT_LEVEL;
            return;
        }
        if (localName.equals("position")) {
            currentState = BELT_POSITION;
            return;
        }
    }

    /**
     * Returns the handler's own list, not a copy.
     */
    public List<Belt> getBeltList() {
        return belts;
    }

}
