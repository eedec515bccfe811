/*
 * Collects StudioParam id, name and value entries from the SAX events of an XML response. A result
 * element creates a fresh list, and each com.cyvetro.tkd.model.params.StudioParameter element
 * opens one StudioParam that is added at its end. endElement writes the id, name and value
 * children into the open StudioParam according to the state chosen in startElement.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.StudioParam;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StudioParamsHandler extends XMLHandler {
    public final int PARAM_ID = 1;
    public final int PARAM_NAME = 2;
    public final int PARAM_VALUE = 3;

    /**
     * Null until a result element starts, and replaced at each result start. A StudioParameter
     * element must therefore come after a result start, and getStudioParams returns null if none
     * was seen.
     */
    List <StudioParam> studioParams;
    StudioParam param;

    public StudioParamsHandler() {

    }

    public List<StudioParam> getStudioParams() {
        return studioParams;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The container's end carries no field, so the return keeps its text from reaching the
        // switch.
        if (localName.equals("result")) {
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.params.StudioParameter")) {
            studioParams.add(param);
            return;
        }
        String currentValue = currentValues.toString();
        switch (currentState) {
            case PARAM_ID:
                // The id must be a plain decimal integer: "7" gives 7, while empty or non-numeric
                // text throws NumberFormatException.
                param.setId(Integer.parseInt(currentValue));
                break;
            case PARAM_NAME:
                param.setName(currentValue);
                break;
            case PARAM_VALUE:
                param.setValue(currentValue);
                break;

        }
        // Reset so that the text of unrecognised elements matches no case and is not used.
        currentState = NONE;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (isError) {
            currentState = NONE;
            return;
        }
        if (localName.equals("result")) {
            studioParams = new ArrayList<StudioParam>();
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.params.StudioParameter")) {
            param = new StudioParam();
            return;
        }
        if (localName.equals("id")) {
            currentState = PARAM_ID;
            return;
        }
        if (localName.equals("name")) {
            currentState = PARAM_NAME;
            return;
        }
        if (localName.equals("value")) {
            currentState = PARAM_VALUE;
            return;
        }
    }
}
