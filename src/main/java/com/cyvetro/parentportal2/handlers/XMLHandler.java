/*
 * Base SAX handler for response parsers such as UserHandler. It gathers element text into
 * currentValues and reads the status element's attributes to decide whether the response
 * succeeded. isError starts true and is cleared only when a status element carries the OK code.
 * Subclasses check that flag before they parse their own fields.
 */
package com.cyvetro.parentportal2.handlers;

import android.content.Intent;

import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {

	/**
	 * State codes shared with subclasses, whose own field codes must avoid these values.
	 */
	public final int STATUS = 102;
	public final int NONE = 0;

	protected StringBuffer currentValues;
	protected int currentState = NONE;
	protected boolean isInReadingListMode;
	protected boolean isUnknownHostException;
	protected String statusCode = "";
	protected String errorCode = "";
	protected String errorMessage = "";

    /**
     * Starts true, so a response with no status element, or with a status element that lacks a
     * status attribute, counts as an error.
     */
    protected boolean isError = true;
    public boolean isError() {
        return isError;
    }

	public String getStatusCode() {
		return statusCode;
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

    /**
     * @see org.xml.sax.ContentHandler#startDocument()
     */
	public void startDocument() throws SAXException {
		currentValues = new StringBuffer();
	}

    /**
     * @see org.xml.sax.ContentHandler#startElement
     */
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// The buffer is reset at every start tag, so when a leaf element's end tag arrives it
		// holds only that element's text.
		currentValues = new StringBuffer();
		
		if (localName.equals("status")) {
			currentState = STATUS;

			// A status element without attributes leaves isError true and the code and message
			// fields empty.
			if (attributes.getLength() == 0)
				return;
			
			statusCode = attributes.getValue("status");
			if (statusCode == null) {
				return;
			}			
			
			if (statusCode.equals(Constants.API_STATUS_OK)) {
				isError = false;
			} else {
				// On a non-OK status the message and error code come from attributes, and the SAX
				// Attributes lookup gives null for an attribute that is absent.
				errorMessage = attributes.getValue("message");
	            errorCode = attributes.getValue("errorCode");
			}

            // A 401 raises a broadcast only when Utils.isAuthenticated() is true. It carries the
            // code and message under the "com.cyvetro.parentportal.invalidCredentials" action.
            if (statusCode.equals(Constants.API_STATUS_UNSUCCESS_401) && Utils.isAuthenticated()) {
                Intent invalidCredentialsBroadcast = new Intent();
                invalidCredentialsBroadcast.putExtra("code", statusCode);
                invalidCredentialsBroadcast.putExtra("message", errorMessage);
                invalidCredentialsBroadcast.setAction("com.cyvetro.parentportal.invalidCredentials");
                PortalApplication.getinstance().getApplicationContext().sendBroadcast(invalidCredentialsBroadcast);
            }
            
		}

	}

    /**
     * @see org.xml.sax.ContentHandler#endElement
     */
	public void endElement(String uri, String localName, String name)
			throws SAXException {
	}

	/**
	 * @see org.xml.sax.ContentHandler#characters
	 */
	public void characters(char[] ch, int start, int length) {
		// Ignores text that arrives before startDocument has created the buffer.
		if (currentValues != null) {
			currentValues.append(ch, start, length);
		}
	}
	
	public void markAsUnknownHostException()
	{
		isUnknownHostException = true;
	}
}
