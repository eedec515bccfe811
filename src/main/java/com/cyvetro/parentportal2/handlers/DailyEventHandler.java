/*
 * Builds a list of DailyEvent objects from XML in which each DailyEvent element may hold NoteEvent
 * and ClosedEvent children. startElement records in objType which kind of block is open, marks the
 * event as having a note or being closed, and uses objType to decide what a notes element means.
 * endElement stores the gathered text in the matching field and adds the event to the list when
 * its element closes.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.DailyEvent;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DailyEventHandler extends XMLHandler {
    DailyEvent dailyEvent;
    List<DailyEvent> dailyEvents;
    /**
     * Kind of block most recently opened; it decides which field a notes element fills.
     */
    ObjectType objType;

    public final int DAILY_EVENT_ID = 1;
    public final int DAILY_EVENT_NOTE = 2;
    public final int DAILY_EVENT_CLOSE_NOTE = 3;
    public final int DAILY_EVENT_DATE = 4;
    public final int DAILY_NOTE = 5;

    public DailyEventHandler() {
        dailyEvents = new ArrayList<DailyEvent>();
    }
    
     @Override 
    public void startDocument () throws SAXException {
        super.startDocument();
    }
    
    @Override 
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if(localName.equals("com.cyvetro.tkd.model.DailyEvent")) {
            dailyEvents.add(dailyEvent);
            return;
        }

        String value = currentValues.toString();


        switch(currentState) {
            // After a note is stored objType goes back to DailyEvent, so a later notes element in
            // the same event gets DAILY_NOTE unless a new NoteEvent or ClosedEvent opens.
            case DAILY_EVENT_NOTE:
                dailyEvent.setNote(value);
                objType = ObjectType.DailyEvent;
                Logger.getAnonymousLogger().info("dev notes = " + value);

                break;

            case DAILY_EVENT_CLOSE_NOTE:
                dailyEvent.setCloseNote(value);
                objType = ObjectType.DailyEvent;
                Logger.getAnonymousLogger().info("dev close notes = " + value);
                break;

            case DAILY_EVENT_DATE:
                dailyEvent.setEventDate(Utils.stringToDate(value));
                break;           
            
            default:
                
        }
        // Every end tag clears the state, so only the innermost element's text is applied.
        currentState = NONE;
    }
    
    @Override 
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if(isError) {
            currentState = NONE;
            return;
        }
        if(localName.equals("com.cyvetro.tkd.model.DailyEvent"))  {
            dailyEvent = new DailyEvent();
            objType = ObjectType.DailyEvent;
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.NoteEvent")) {
            objType = ObjectType.EventNote;
            // NoteEvent and ClosedEvent write to dailyEvent, so a DailyEvent start tag has to come
            // first.
            dailyEvent.setHasNote(true);
            return;
        }

        if (localName.equals("com.cyvetro.tkd.model.ClosedEvent")) {
            objType = ObjectType.CloseNote;
            dailyEvent.setIsClosed(true);
            return;
        }

        if (localName.equals("date")) {
            currentState = DAILY_EVENT_DATE;
            return;
        }

        if (localName.equals("notes")) {
            //the same tag "notes" is used for different purposes
            if (objType == ObjectType.EventNote) {
                currentState = DAILY_EVENT_NOTE;
            }
            else if (objType == ObjectType.CloseNote) {
                currentState = DAILY_EVENT_CLOSE_NOTE;
            }
            else {
                // Notes directly under a DailyEvent get DAILY_NOTE, which the switch in endElement
                // has no case for, so their text is not stored.
                currentState = DAILY_NOTE;
            }
            return;
        }
        // Any other element clears the state so its text is not taken for the previous field.
        currentState = NONE;

    }
    
    public List<DailyEvent> getDailyEventList() {
        return dailyEvents;
    }

    private enum ObjectType {
        CloseNote,
        EventNote,
        DailyEvent
    }

}
