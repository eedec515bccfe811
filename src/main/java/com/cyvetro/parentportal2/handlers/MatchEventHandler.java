/*
 * Collects ring events from an XML stream driven by a SAX parser. When a RingEvent element begins,
 * startElement opens a new RingEvent with an empty MatchEvent, and for known leaf tags it records
 * in currentState which field comes next. endElement then writes the element text into that field,
 * converting numbers, event types and colors, and resets currentState to NONE. Each closing
 * RingEvent element appends the filled object to ringEventList, which getRingEventList returns
 * once parsing ends. Leaf elements must sit inside a RingEvent element, since their values are
 * written into the object made at its start.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.MatchEvent;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.utils.DataHelper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MatchEventHandler extends XMLHandler {
	/**
	 * The record being filled, replaced at each RingEvent start tag; the list keeps the reference,
	 * so each stored event is a distinct object.
	 */
	RingEvent ringEvent;
	/**
	 * State codes held in currentState between a leaf's start and end tags; each one names the
	 * field that the element text is written to.
	 */
	public final int EVENT_ID = 1;
	public final int EVENT_TYPE = 2;
	public final int EVENT_DATE = 3;
	public final int EVENT_MATCHNUMBER = 4;
	public final int EVENT_ROUND = 5;
	public final int EVENT_ROUNDTIME = 6;
	public final int EVENT_COLOR = 7;
	public final int EVENT_POINT_TYPE = 8;
	public final int EVENT_BLUE_SCORE = 9;
	public final int EVENT_RED_SCORE = 10;
	public final int EVENT_UTC = 11;		// Time
	public final int EVENT_POINTS = 12;		// Point
	public final int EVENT_MATCH_ID = 13;
	public final int EVENT_PENALTY_TYPE = 14;
	public final int EVENT_PENALTY_ACTION = 15;
	/**
	 * Finished events in document order, added as each RingEvent element closes.
	 */
	List<RingEvent> ringEventList;
	
	public MatchEventHandler() {
		super();
		ringEventList = new ArrayList<RingEvent>();
	}
	
	@Override
	public void startDocument() throws SAXException {
		// nothing to do
		super.startDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The closing RingEvent tag only stores the record; it skips the switch and leaves
		// currentState unchanged.
		if (localName.equals("com.cyvetro.daedo.model.dto.RingEvent")) {
			ringEventList.add(ringEvent);
		} else {
			// Text of the closing element, used only when currentState holds one of the field
			// codes.
			String s = currentValues.toString();
			switch (currentState) {
			case EVENT_ID:
				this.ringEvent.Id = s;
				break;
			case EVENT_TYPE:
				ringEvent.type = DataHelper.getEventType(s);
				break;
			case EVENT_DATE:
				// The date element fills matchEvent.utc, while the utc element below fills the
				// ring event's own utc.
				ringEvent.matchEvent.utc = s;
				break;
			case EVENT_MATCHNUMBER:
				ringEvent.matchEvent.matchNumber = s;
				break;
			case EVENT_ROUND:
				ringEvent.matchEvent.roundId = s;
				break;
			case EVENT_ROUNDTIME:
				// Integer.parseInt throws NumberFormatException on non-numeric text, which ends
				// the parse; the same holds for the scores and points.
				ringEvent.matchEvent.roundTime = Integer.parseInt(s);
				break;
			case EVENT_COLOR:
				ringEvent.matchEvent.scoreColor = DataHelper.getScoreColor(s);
				break;
			case EVENT_POINT_TYPE:
				ringEvent.matchEvent.pointType = s;
				break;
			case EVENT_BLUE_SCORE:
				ringEvent.matchEvent.blueScore = Integer.parseInt(s);
				break;
			case EVENT_RED_SCORE:
				ringEvent.matchEvent.redScore = Integer.parseInt(s);
				break;
			case EVENT_UTC:
				ringEvent.utc = s;
				break;
			case EVENT_POINTS:
				ringEvent.matchEvent.points = Integer.parseInt(s);
				break;
			case EVENT_MATCH_ID:
				ringEvent.matchEvent.matchId = s;
				break;				
			case EVENT_PENALTY_TYPE:
				ringEvent.matchEvent.penaltyType = s;
				break;
			case EVENT_PENALTY_ACTION:
				ringEvent.matchEvent.action = s;
				break;
			}
			// Reset so that a later end tag with no mapping of its own does not write into the
			// same field again.
			currentState = NONE;
		}
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		// Once the error flag is set, every start tag clears the state, so no field is filled from
		// then on.
		if (isError) {
			currentState = NONE;
			return;
		}
		if (localName.equals("com.cyvetro.daedo.model.dto.RingEvent")) {
			this.ringEvent = new RingEvent("");
			// matchEvent is created here because most leaf cases write into it directly.
			ringEvent.matchEvent = new MatchEvent();
			return;
		}
		
		// Maps the leaf tag name to a field code; a tag not listed leaves currentState as it was.
		if (localName.equals("id")) {
			currentState = EVENT_ID;
		} else if (localName.equals("type")) {
			currentState = EVENT_TYPE;
		} else if (localName.equals("utc")) {
			currentState = EVENT_UTC;
		} else if (localName.equals("matchNumber")) {
			currentState = EVENT_MATCHNUMBER;
		} else if (localName.equals("round")) {
			currentState = EVENT_ROUND;
		} else if (localName.equals("roundTime")) {
			currentState = EVENT_ROUNDTIME;
		} else if (localName.equals("color")) {
			currentState = EVENT_COLOR;
		} else if (localName.equals("pointType")) {
			currentState = EVENT_POINT_TYPE;
		} else if (localName.equals("blueScore")) {
			currentState = EVENT_BLUE_SCORE;
		} else if (localName.equals("redScore")) {
			currentState = EVENT_RED_SCORE;
		} else if (localName.equals("date")) {
			currentState = EVENT_DATE;
		} else if (localName.equals("points")) {
			currentState = EVENT_POINTS;
		} else if (localName.equals("matchId")) {
			currentState = EVENT_MATCH_ID;
		} else if (localName.equals("penaltyType")) {
			currentState = EVENT_PENALTY_TYPE;
		} else if (localName.equals("action")) {
			currentState = EVENT_PENALTY_ACTION;
		}
	}
	
	public List<RingEvent> getRingEventList() {
		return ringEventList;
	}
}
