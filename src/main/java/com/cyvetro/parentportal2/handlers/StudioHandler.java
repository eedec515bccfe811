/*
 * Parses the SAX events of a studio XML response into Studio objects, serving both single-studio
 * and studio-list responses. The caller sets the isGettingList flag before parsing. It decides
 * whether a result element itself frames one studio, or whether only com.cyvetro.tkd.model.Studio
 * elements do. In either mode, startElement creates the Studio and selects a field state for
 * recognised children. endElement passes the element's converted text to the matching setter and
 * adds each finished studio to the list. getStudioList returns all parsed studios, and getStudio
 * returns the first.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Studio;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StudioHandler extends XMLHandler {
    /**
     * Field states held in currentState from a child's start until its end; the switch in
     * endElement needs them distinct.
     */
    public final int STUDIO_ID = 1;
    public final int STUDIO_NAME = 2;
    public final int STUDIO_ADDRESS = 3;
    public final int STUDIO_ADDRESS2 = 4;
    public final int STUDIO_PHONE = 5;
    public final int STUDIO_SCHOOL_ID = 6;
    public final int STUDIO_EMAIL = 7;
    public final int STUDIO_CITY=8;
    public final int STUDIO_STATE = 9;
    public final int STUDIO_ZIP = 10;
    public final int STUDIO_CCNUMBER = 11;
    public final int STUDIO_CCEXP = 12;
    public final int STUDIO_SUBSCRIPTION_FEE = 13;
    public final int STUDIO_FEE_DATE = 14;
    public final int STUDIO_VAULT_ID = 15;
    public final int STUDIO_WORKING_HOURS = 16;
    public final int STUDIO_LATITUDE = 17;
    public final int STUDIO_LONGITUDE = 18;
    public final int STUDIO_IS_MEMBERSHIP_APPLIED = 19;
    public final int STUDIO_URL = 20;

    List<Studio> studios;
    Studio studio;

    /**
     * False by default, in which case a result element opens and closes one studio. When true,
     * result is only a container and each Studio element yields one entry.
     */
    boolean isGettingList;

    public boolean getIsGettingList() {
        return isGettingList;
    }

    public void setIsGettingList(boolean isGettingList) {
        this.isGettingList = isGettingList;
    }

    public StudioHandler() {
        // The list is made once per handler and not cleared in startDocument, so a reused handler
        // keeps earlier studios.
        studios = new ArrayList<>();

    }


    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);


        // In single mode, the studio opened at the result start is added here; in list mode it is
        // skipped. Either way, the return keeps the container's text out of the field switch.
        if (localName.equals("result")) {

            if (!isGettingList) {
                studios.add(studio);
            }
            return;
        }
        // A class-named element is added whatever the value of isGettingList.
        if (localName.equals("com.cyvetro.tkd.model.Studio")) {
            studios.add(studio);

            return;
        }
        // Text of the field element that is ending.
        String currentValue = currentValues.toString();
        switch (currentState) {
            case STUDIO_ID:
                studio.setId(currentValue);
                break;
            case STUDIO_NAME:
                studio.setName(currentValue);
                break;
            case STUDIO_ADDRESS:
                studio.setAddress(currentValue);
                break;
            case STUDIO_ADDRESS2:
                studio.setAddress2(currentValue);
                break;
            case STUDIO_PHONE:
                studio.setPhone(currentValue);
                break;
            case STUDIO_SCHOOL_ID:
                studio.setSchoolId(currentValue);
                break;
            case STUDIO_EMAIL:
                studio.setEmail(currentValue);
                break;
            case STUDIO_CITY:
                studio.setCity(currentValue);
                break;
            case STUDIO_STATE:
                studio.setState(currentValue);
                break;
            case STUDIO_SUBSCRIPTION_FEE:
                studio.setSubscriptionFee(currentValue);
                break;
            case STUDIO_ZIP:
                studio.setZip(currentValue);
                break;
            case STUDIO_VAULT_ID:
                studio.setCustomerVaultId(currentValue);
                break;
            // ccnumberReminder and ccexp text is stored as received, as strings.
            case STUDIO_CCNUMBER:
                studio.setCCNumberReminder(currentValue);
                break;
            case STUDIO_CCEXP:
                studio.setCCExp(currentValue);
                break;
            case STUDIO_FEE_DATE:
                // Dates go through Utils.stringToDate and the result is stored as returned.
                studio.setFeeCollectionDate(Utils.stringToDate(currentValue));
                break;
            case STUDIO_LATITUDE:
                // Empty text maps to 0.0 instead of reaching parseDouble. For example, "40.71"
                // gives 40.71 and "" gives 0.0, while non-numeric text still throws
                // NumberFormatException.
                studio.setLatitude(currentValue!=null&&!currentValue.isEmpty()?Double.parseDouble(currentValue):0.0);
                break;
            case STUDIO_LONGITUDE:
                studio.setLongitude(currentValue!=null&&!currentValue.isEmpty()?Double.parseDouble(currentValue):0.0);
                break;
            case STUDIO_IS_MEMBERSHIP_APPLIED:
                // parseBoolean gives true only for "true" in any letter case; anything else,
                // including empty text, gives false.
                studio.setIsMembershipFeeApplied(Boolean.parseBoolean(currentValue));
                break;
            case STUDIO_WORKING_HOURS:
                studio.setWorkingHours(currentValue);
                break;
            case STUDIO_URL:
                studio.setStudioUrl(currentValue);
                break;
        }
        // Reset so that the text of a later unrecognised element, or of a parent's end tag,
        // matches no case and is ignored.
        currentState = NONE;

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Once the inherited isError flag is set, no field is selected, so the text of later
        // elements is not stored.
        if (isError) {
            currentState = NONE;
            return;
        }
        if (localName.equals("result")) {
            // Only in single mode does result start a studio; in list mode the Studio elements
            // inside it do.
            if (!isGettingList) {
                studio = new Studio();
            }
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.Studio")) {
            studio = new Studio();
            return;
        }
        if (localName.equals("id")) {
            currentState = STUDIO_ID;
            return;
        }
        if (localName.equals("name")) {
            currentState = STUDIO_NAME;
            return;
        }
        if (localName.equals("address")) {
            currentState = STUDIO_ADDRESS;
            return;
        }
        if (localName.equals("address2")) {
            currentState = STUDIO_ADDRESS2;
            return;
        }
        if (localName.equals("phoneNumber")) {
            currentState = STUDIO_PHONE;
            return;
        }
        if (localName.equals("email")) {
            currentState = STUDIO_EMAIL;
            return;
        }
        if (localName.equals("city")) {
            currentState = STUDIO_CITY;
            return;
        }
        if (localName.equals("state")) {
            currentState = STUDIO_STATE;
            return;
        }
        if (localName.equals("zipCode")) {
            currentState = STUDIO_ZIP;
            return;
        }
        if (localName.equals("subscriptionFee")) {
            currentState = STUDIO_SUBSCRIPTION_FEE;
            return;
        }
        if (localName.equals("customerVaultId")) {
            currentState = STUDIO_VAULT_ID;
            return;
        }
        if(localName.equals("schoolId")) {
            currentState = STUDIO_SCHOOL_ID;
            return;
        }
        if(localName.equals("feeCollectionDate")) {
            currentState = STUDIO_FEE_DATE;
            return;
        }
        if(localName.equals("ccnumberReminder")) {
            currentState = STUDIO_CCNUMBER;
            return;
        }
        if(localName.equals("ccexp")) {
            currentState = STUDIO_CCEXP;
            return;
        }
        if(localName.equals("isMembershipFeeApplied")) {
            currentState = STUDIO_IS_MEMBERSHIP_APPLIED;
            return;
        }
        if(localName.equals("longitude")) {
            currentState = STUDIO_LONGITUDE;
            return;
        }
        if(localName.equals("latitude")) {
            currentState = STUDIO_LATITUDE;
            return;
        }
        if(localName.equals("workingHours")) {
            currentState = STUDIO_WORKING_HOURS;
            return;
        }
        // studioUrl is the last check, so it needs no return.
        if(localName.equals("studioUrl")) {
            currentState = STUDIO_URL;
        }
    }

    /**
     * The live list, filled as end tags arrive.
     */
    public List<Studio> getStudioList() {
        return studios;
    }

    /**
     * Suited to single-studio responses: returns the first studio parsed, or null when none was
     * completed.
     */
    public Studio getStudio() {
        if (studios.size() > 0) {
            return studios.get(0);
        }
        return null;
    }
}
