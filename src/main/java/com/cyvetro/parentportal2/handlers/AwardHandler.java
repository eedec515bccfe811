/*
 * Collects Award objects from SAX events. A PublicAward element opens a new award, each recognised
 * child tag selects the field its text will fill, and endElement writes that text when the tag
 * closes. Each award is added to the list when its PublicAward element ends, and getAwardList
 * returns that list.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Award;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AwardHandler extends XMLHandler {
    /**
     * Field codes for the endElement switch; they must stay distinct constant values to remain
     * valid case labels.
     */
    public final int AWARD_ID = 1;
    public final int AWARD_NAME = 2;
    public final int AWARD_DESCRIPTION = 3;
    public final int AWARD_PICTURE_TIMESTAMP = 4;
    public final int AWARD_PICTURE_URL = 5;
    public final int AWARD_STUDIO_ID = 6;

    List<Award> awards;
    Award award;

    public AwardHandler() {
        awards = new ArrayList<>();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The wrapper's end adds the finished award and returns before reading text, so the
        // wrapper's own content is not stored.
        if (localName.equals("com.cyvetro.tkd.model.PublicAward")) {
            awards.add(award);
            return;
        }
        String strVal = currentValues.toString();
        switch (currentState) {
            case AWARD_ID:
                award.setId(strVal);
                break;
            case AWARD_NAME:
                award.setName(strVal);
                break;
            case AWARD_DESCRIPTION:
                award.setDescription(strVal);
                break;
            case AWARD_PICTURE_URL:
                award.setPictureUrl(strVal);
                break;
            case AWARD_PICTURE_TIMESTAMP:
                award.setPictureUploadedTimestamp(Utils.stringToDate(strVal));
                break;
            case AWARD_STUDIO_ID:
                award.setStudioId(strVal);
                break;
        }
        // Cleared after every element, so text from an unrecognised tag does not overwrite the
        // last field written.
        currentState = NONE;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // While the base class reports an error, no field is selected and endElement stores
        // nothing.
        if (isError) {
            currentState = NONE;
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.PublicAward")) {
            award = new Award();
            return;
        }
        if (localName.equals("id")) {
            currentState = AWARD_ID;
            return;
        }
        if (localName.equals("name")) {
            currentState = AWARD_NAME;
            return;
        }
        if (localName.equals("description")) {
            currentState = AWARD_DESCRIPTION;
            return;
        }
        // The picture tag's text is stored as the award's picture URL.
        if (localName.equals("picture")) {
            currentState = AWARD_PICTURE_URL;
            return;
        }
        if (localName.equals("pictureUploadedTimestamp")) {
            currentState = AWARD_PICTURE_TIMESTAMP;
            return;
        }
        // This is the last check, so no early return is needed.
        if (localName.equals("studioId")) {
            currentState = AWARD_STUDIO_ID;
        }
    }

    /**
     * Returns the handler's own list, not a copy.
     */
    public List<Award> getAwardList() {
        return awards;
    }
}
