/*
 * Collects active ticker messages from a SAX parse of PublicTickerMessage records. startElement
 * opens a new TickerMessage per record and sets currentState for the id, message or isActive
 * element. endElement stores the buffered text into that field and resets the state. On the
 * record's closing tag it keeps the message only if it is flagged active.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.TickerMessage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TickerHandler extends XMLHandler {
	TickerMessage tickerMessage;
	public final int TICKER_ID = 1;
	public final int TICKER_MESSAGE = 2;
	public final int TICKER_ISACTIVE = 3;
	List<TickerMessage> tickerMessages;

    public TickerHandler() {
        super();
        tickerMessages = new ArrayList<TickerMessage>();
    }

    @Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void endElement(String namespaceUri, String localName, String qName) throws SAXException {
		super.endElement(namespaceUri, localName, qName);
        if(localName.equals("com.cyvetro.tkd.model.PublicTickerMessage")) {

            // The flag is checked when the record closes, so an inactive record is dropped
            // whatever order its child elements came in.
            if(tickerMessage.getIsActive())
                tickerMessages.add(tickerMessage);

        }
        else {

            String s = currentValues.toString();
            switch (currentState) {
                case TICKER_ID:
                    tickerMessage.setId(s);
                    break;
                case TICKER_MESSAGE:
                    tickerMessage.setMessage(s);
                    break;
                case TICKER_ISACTIVE:
                    // Boolean.parseBoolean gives true only for "true" in any letter case; "1",
                    // "yes" or empty text give false.
                    tickerMessage.setIsActive(Boolean.parseBoolean(s));
                    break;

            }

            // Resetting stops the closing tag of an unmapped element from writing its text into
            // the last field again.
            currentState = NONE;
        }
    }

	@Override
	public void startElement(String namespaceUri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceUri, localName, qName, atts);
		if (isError) {
			currentState = NONE;
			return;
		}

        if(localName.equals("com.cyvetro.tkd.model.PublicTickerMessage")) {
            tickerMessage = new TickerMessage();
        }
        else if(localName.equals("id")) {
            currentState = TICKER_ID;
        }
        else if(localName.equals("message")) {
            currentState = TICKER_MESSAGE;
        }
        else if(localName.equals("isActive")) {
            currentState = TICKER_ISACTIVE;
        }


    }

    public List<TickerMessage> getTickerMessageList() {
        return  tickerMessages;
    }
}
