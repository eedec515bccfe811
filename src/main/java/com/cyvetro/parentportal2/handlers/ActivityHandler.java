/*
 * Builds a list of Activity objects from SAX events. Each PublicActivity element starts a new
 * Activity, and known child tags store a field code in currentState. When a child tag closes, its
 * text is written to that field; when the PublicActivity element closes, the activity is added to
 * the list that getActivityList returns.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Activity;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActivityHandler extends XMLHandler {
    /**
     * Field codes used as case labels in endElement; they must stay distinct constants.
     */
    public final int ACTIVITY_ID = 1;
    public final int ACTIVITY_STUDIO_ID = 2;
    public final int ACTIVITY_NAME = 3;
    public final int ACTIVITY_IS_DELETED = 4;

    List<Activity> activityList;
    Activity activity;

    public ActivityHandler() {
        activityList = new ArrayList<>();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String strVal;
        // The closing wrapper adds the finished activity and skips the switch, so the wrapper's
        // own text is not stored.
        if (localName.equals("com.cyvetro.tkd.model.dto.PublicActivity")) {
            activityList.add(activity);
            return;
        } else {
            strVal = currentValues.toString();
        }
        switch (currentState) {
            case ACTIVITY_ID:
                activity.setId(strVal);
                break;
            case ACTIVITY_STUDIO_ID:
                activity.setStudioId(strVal);
                break;
            case ACTIVITY_NAME:
                activity.setName(strVal);
                break;
            case ACTIVITY_IS_DELETED:
                // The deleted flag is true only for the text "true" in any letter case.
                activity.setIsDeleted(Boolean.parseBoolean(strVal));
                break;
        }
        // Cleared after every closing tag, so text from an unrecognised element does not overwrite
        // the last field.
        currentState = NONE;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // After an error reported by the base class, no field is selected and nothing is stored.
        if (isError) {
            currentState = NONE;
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.dto.PublicActivity")) {
            activity = new Activity();
            return;
        }
        if (localName.equals("id")) {
            currentState = ACTIVITY_ID;
            return;
        }
        if (localName.equals("name")) {
            currentState = ACTIVITY_NAME;
            return;
        }
        if (localName.equals("studioId")) {
            currentState = ACTIVITY_STUDIO_ID;
            return;
        }
        if (localName.equals("deleted")) {
            currentState = ACTIVITY_IS_DELETED;
            return;
        }
    }

    /**
     * Returns the handler's own list, not a copy.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }
}
