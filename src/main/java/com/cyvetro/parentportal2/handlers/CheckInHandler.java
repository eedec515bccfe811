/*
 * Reads a check-in response and keeps the text of its detailMessage element as the result; when a
 * status element closes, its text is logged and the inherited statusCode and errorCode are copied
 * into savedStatusCode and savedErrorCode.
 */
package com.cyvetro.parentportal2.handlers;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CheckInHandler extends XMLHandler {

   
    
    /**
     * Element names compared with localName in endElement.
     */
    public final String STATUS =  "status";
    public final String DETAIL_MESSAGE = "detailMessage";
    String msg = "";
    String savedStatusCode;
    String savedErrorCode;
    
    /**
     * Both codes start as empty strings rather than null.
     */
    public CheckInHandler()  {
        statusCode = "";
        errorCode = "";
    }
    
    @Override 
    public void startDocument () throws SAXException {
        super.startDocument();
                
    }
    
    @Override 
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String value = currentValues.toString();

        if(localName.equals(STATUS)) {
            Logger.getAnonymousLogger().info("dev notes = " + value);
            savedStatusCode = statusCode;
            savedErrorCode = errorCode;
        } else if (localName.equals(DETAIL_MESSAGE)) {
            msg = currentValues.toString();
        }

    }
    
    @Override 
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if(isError) {
            currentState = NONE;
        }
     }
     
     /**
      * Returns the last detailMessage text read, or the empty string if there was none.
      */
     public String getResult() {
        return msg;
    }
}
