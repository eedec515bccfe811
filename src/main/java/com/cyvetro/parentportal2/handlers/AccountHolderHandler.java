/*
 * Parses an XML response with SAX into AccountHolder objects. Each "result" element starts a new
 * holder, its nested "owner" element fills a User that is attached to the holder when the owner
 * closes, and the holder is added to the list when its result closes. startElement stores a
 * numeric field code for each known tag in the inherited currentState, and endElement reads the
 * collected text and writes it to the holder or user field for that code. The dataType field
 * records which section is open, so the same tag name, such as "id", goes to a different field in
 * the owner, the account or an order detail. After parsing, callers read the results through
 * getAccountHolderList or getAccountHolder.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.AccountHolder;
import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AccountHolderHandler extends XMLHandler {
    /**
     * Constants for user, the values below specifies what item
     * this one is related to.
     */
    public final int ACCOUNT_ID = 1;
    /**
     * These are instance fields, but being final with literal values they are constant variables,
     * which is what lets endElement use them as case labels; each must keep a distinct value or
     * the switch will not compile.
     */
    public final int ACCOUNT_USER_ID = 2;
    public final int ACCOUNT_FIRST_NAME = 3;
    public final int ACCOUNT_LAST_NAME = 4;
    public final int ACCOUNT_SEX = 5;
    public final int ACCOUNT_ADDRESS = 6;
    public final int ACCOUNT_ADDRESS2 = 7;
    public final int ACCOUNT_CITY = 8;
    public final int ACCOUNT_STATE = 9;
    public final int ACCOUNT_ZIP = 10;
    public final int ACCOUNT_PHONE = 11;
    public final int ACCOUNT_EMAIL = 12;
    public final int ACCOUNT_ACCOUNT_STATE = 13;
    public final int ACCOUNT_IS_STUDIO_ADMIN = 14;
    public final int ACCOUNT_IS_ADMINISTRATOR = 15;
    public final int ACCOUNT_IS_INSTRUCTOR = 16;
    public final int ACCOUNT_IS_PARENT = 17;
    public final int ACCOUNT_IS_STUDENT = 18;
    public final int ACCOUNT_PAYMENT_OPTION = 19;
    public final int ACCOUNT_PAYMENT_METHOD = 20;
    public final int ACCOUNT_CCNUMBER = 21;
    public final int ACCOUNT_CCEXP = 22;
    public final int ACCOUNT_CHILD_ID = 23;
    public final int ACCOUNT_ORDER_ID = 24;
    public final int ACCOUNT_ORDER_PAYMENT_METHOD = 25;
    public final int ACCOUNT_ORDER_PAYMENT_OPTION = 26;
    public final int ACCOUNT_BIRTHDAY = 27;
    public final int ACCOUNT_BELT_ID = 28;
    public final int ACCOUNT_PICTURE_URL = 29;
    public final int ACCOUNT_PICTURE_TIMESTAMP = 30;
    public final int ACCOUNT_STUDIO_ID = 31;
    public final int ACCOUNT_IS_TRUEVIEW = 32;

    /**
     * Which part of a result is open: USER inside owner, ACCOUNT for the holder's own fields,
     * ORDER inside an order detail element.
     */
    enum DATA_TYPES {USER, ACCOUNT, ORDER}

    /**
     * startElement sets this to ACCOUNT on each result, and endElement sets it back to ACCOUNT
     * when an owner or order detail closes, so tags after those children go to the holder again.
     */
    private DATA_TYPES dataType = DATA_TYPES.USER;

    /**
     * Holders in document order, one per closed result element; the list is created once in the
     * constructor and startDocument does not clear it, so a second parse with the same handler
     * appends to it.
     */
    List<AccountHolder> accountHolders;
    /**
     * The holder being filled; startElement replaces it at each result start.
     */
    AccountHolder accountHolder;
    /**
     * User for the current owner element, attached to accountHolder when the owner closes.
     */
    User user;

    public AccountHolderHandler() {
        accountHolders = new ArrayList<>();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Container tags are checked before the field switch and return early, so their own text
        // is never stored in a field.
        if (localName.equals("result")) {
            // When the result closes, the holder, with its user already attached, is added to the
            // list.
            accountHolders.add(accountHolder);
            return;
        }
        if (localName.equals("owner")) {
            // After the user is attached, dataType goes back to ACCOUNT so a later id maps to
            // ACCOUNT_ID rather than to the user's id.
            accountHolder.setUser(user);
            dataType = DATA_TYPES.ACCOUNT;
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.billing.dto.PublicOrderDetail")) {
            dataType = DATA_TYPES.ACCOUNT;
            return;
        }
        // Closing childIds ends list mode and clears the state; returning here keeps the wrapper's
        // own text out of the child list.
        if (localName.equals("childIds")) {
            isInReadingListMode = false;
            currentState = NONE;
            return;
        }
        // Text collected by the base class for the element that is now closing.
        String strVal = currentValues.toString();
        switch (currentState) {
            case ACCOUNT_ID:
                accountHolder.setId(strVal);
                break;
            case ACCOUNT_USER_ID:
                user.setUserId(strVal);
                break;
            case ACCOUNT_FIRST_NAME:
                user.setFirstName(strVal);
                break;
            case ACCOUNT_LAST_NAME:
                user.setLastName(strVal);
                break;
            case ACCOUNT_SEX:
                user.setSex(strVal);
                break;
            case ACCOUNT_ADDRESS:
                user.setAddress(strVal);
                break;
            case ACCOUNT_ADDRESS2:
                user.setAddress2(strVal);
                break;
            case ACCOUNT_CITY:
                user.setCity(strVal);
                break;
            case ACCOUNT_STATE:
                user.setState(strVal);
                break;
            case ACCOUNT_ZIP:
                user.setZip(strVal);
                break;
            case ACCOUNT_PHONE:
                user.setPhone(strVal);
                break;
            case ACCOUNT_EMAIL:
                user.setEmail(strVal);
                break;
            case ACCOUNT_ACCOUNT_STATE:
                user.setAccountState(strVal);
                break;
            case ACCOUNT_IS_STUDIO_ADMIN:
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, including empty text, gives false.
                user.setIsStudioAdmin(Boolean.parseBoolean(strVal));
                break;
            case ACCOUNT_IS_ADMINISTRATOR:
                user.setIsAdministrator(Boolean.parseBoolean(strVal));
                break;
            case ACCOUNT_IS_INSTRUCTOR:
                user.setIsInstructor(Boolean.parseBoolean(strVal));
                break;
            case ACCOUNT_IS_PARENT:
                user.setIsParent(Boolean.parseBoolean(strVal));
                break;
            case ACCOUNT_IS_STUDENT:
                user.setIsStudent(Boolean.parseBoolean(strVal));
                break;
            case ACCOUNT_PAYMENT_OPTION:
                accountHolder.setPaymentOption(strVal);
                break;
            case ACCOUNT_PAYMENT_METHOD:
                accountHolder.setPaymentMethod(strVal);
                break;
            case ACCOUNT_CCNUMBER:
                accountHolder.setCreditCard4LastLetters(strVal);
                break;
            case ACCOUNT_CCEXP:
                accountHolder.setCreditCardExpiredDate(Utils.stringToDate(strVal));
                break;
            case ACCOUNT_CHILD_ID:
                // In list mode the state stays ACCOUNT_CHILD_ID across child elements, so each
                // closing entry appends its text; for example, two entries under childIds give the
                // user two child ids.
                user.addChild(strVal);
                break;
            case ACCOUNT_BIRTHDAY:
                user.setBirthday(Utils.stringToDate(strVal));
                break;
            case ACCOUNT_BELT_ID:
                user.setBeltId(strVal);
                break;
            case ACCOUNT_PICTURE_URL:
                user.setPictureUrl(strVal);
                break;
            case ACCOUNT_PICTURE_TIMESTAMP:
                user.setPictureUploadedTimestamp(Utils.stringToDate(strVal));
                break;
            case ACCOUNT_STUDIO_ID:
                user.setStudioId(strVal);
                break;
            case ACCOUNT_IS_TRUEVIEW:
                user.setIsTrueView(Boolean.parseBoolean(strVal));
                break;
        }
        // Outside list mode the state is cleared after each field, so text from a later
        // unrecognised element is not written to the last field; inside childIds the state is kept
        // for the next entry.
        if (!isInReadingListMode) currentState = NONE;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // When the base class reports an error, no field is selected, so endElement's switch
        // stores nothing for this element.
        if (isError) {
            currentState = NONE;
            return;
        }
        if (localName.equals("result")) {
            // A new holder for each result; the section stays ACCOUNT until an owner or order
            // detail opens.
            accountHolder = new AccountHolder();
            dataType = DATA_TYPES.ACCOUNT;
            return;
        }
        if (localName.equals("owner")) {
            dataType = DATA_TYPES.USER;
            // A new User for each owner, so one holder's user is never reused by the next.
            user = new User();
            return;
        }
        if (localName.equals("com.cyvetro.tkd.model.billing.dto.PublicOrderDetail")) {
            dataType = DATA_TYPES.ORDER;
            return;
        }
        // id is resolved by section: inside owner it is the user's id, directly in the result it
        // is the holder's id, and inside an order detail it is the order id.
        if (localName.equals("id")) {
            if (dataType == DATA_TYPES.USER) {
                currentState = ACCOUNT_USER_ID;
            } else if (dataType == DATA_TYPES.ACCOUNT) {
                currentState = ACCOUNT_ID;
            } else if (dataType == DATA_TYPES.ORDER) {
                currentState = ACCOUNT_ORDER_ID;
            }
            return;
        }
        if (localName.equals("firstName")) {
            currentState = ACCOUNT_FIRST_NAME;
            return;
        }
        if (localName.equals("lastName")) {
            currentState = ACCOUNT_LAST_NAME;
            return;
        }
        if (localName.equals("address")) {
            currentState = ACCOUNT_ADDRESS;
            return;
        }
        if (localName.equals("address2")) {
            currentState = ACCOUNT_ADDRESS2;
            return;
        }
        if (localName.equals("sex")) {
            currentState = ACCOUNT_SEX;
            return;
        }
        if (localName.equals("phone")) {
            currentState = ACCOUNT_PHONE;
            return;
        }
        if (localName.equals("email")) {
            currentState = ACCOUNT_EMAIL;
            return;
        }
        if (localName.equals("city")) {
            currentState = ACCOUNT_CITY;
            return;
        }
        if (localName.equals("state")) {
            currentState = ACCOUNT_STATE;
            return;
        }
        if (localName.equals("zipCode")) {
            currentState = ACCOUNT_ZIP;
            return;
        }
        if (localName.equals("accountState")) {
            currentState = ACCOUNT_ACCOUNT_STATE;
            return;
        }
        if (localName.equals("isStudioAdmin")) {
            currentState = ACCOUNT_IS_STUDIO_ADMIN;
            return;
        }
        if (localName.equals("isAdministrator")) {
            currentState = ACCOUNT_IS_ADMINISTRATOR;
            return;
        }
        if (localName.equals("isInstructor")) {
            currentState = ACCOUNT_IS_INSTRUCTOR;
            return;
        }
        if (localName.equals("isStudent")) {
            currentState = ACCOUNT_IS_STUDENT;
            return;
        }
        if (localName.equals("isParent")) {
            currentState = ACCOUNT_IS_PARENT;
            return;
        }
        if (localName.equals("isTrueView")) {
            currentState = ACCOUNT_IS_TRUEVIEW;
            return;
        }
        // paymentOption and paymentMethod are split by section like id; inside an owner neither
        // branch matches and no field is selected.
        if (localName.equals("paymentOption")) {
            if (dataType == DATA_TYPES.ACCOUNT) {
                currentState = ACCOUNT_PAYMENT_OPTION;
            } else if (dataType == DATA_TYPES.ORDER) {
                currentState = ACCOUNT_ORDER_PAYMENT_OPTION;
            }
            return;
        }
        if (localName.equals("paymentMethod")) {
            if (dataType == DATA_TYPES.ACCOUNT) {
                currentState = ACCOUNT_PAYMENT_METHOD;
            } else if (dataType == DATA_TYPES.ORDER) {
                currentState = ACCOUNT_ORDER_PAYMENT_METHOD;
            }
            return;
        }
        if (localName.equals("creditCard4LastLetters")) {
            currentState = ACCOUNT_CCNUMBER;
            return;
        }
        if (localName.equals("creditCardExpiredDate")) {
            currentState = ACCOUNT_CCEXP;
            return;
        }
        // childIds turns on list mode so the state survives the end of each child element;
        // endElement turns it off when childIds closes.
        if (localName.equals("childIds")) {
            currentState = ACCOUNT_CHILD_ID;
            isInReadingListMode = true;
            return;
        }
        if (localName.equals("birthday")) {
            currentState = ACCOUNT_BIRTHDAY;
            return;
        }
        if (localName.equals("beltId")) {
            currentState = ACCOUNT_BELT_ID;
            return;
        }
        if (localName.equals("picture")) {
            currentState = ACCOUNT_PICTURE_URL;
            return;
        }
        if (localName.equals("pictureUploadedTimestamp")) {
            currentState = ACCOUNT_PICTURE_TIMESTAMP;
            return;
        }
        if (localName.equals("studioId")) {
            currentState = ACCOUNT_STUDIO_ID;
            return;
        }
    }

    /**
     * Returns the handler's own list, not a copy, so changes the caller makes show up here too.
     */
    public List<AccountHolder> getAccountHolderList() {
        return accountHolders;
    }

    public AccountHolder getAccountHolder() {
        // The first parsed holder, or null when no result element has closed.
        if (accountHolders.size() > 0) {
            return accountHolders.get(0);
        }
        return null;
    }
}
