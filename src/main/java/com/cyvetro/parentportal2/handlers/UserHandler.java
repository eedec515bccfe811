/*
 * Builds a list of User objects from a SAX response whose status element the base XMLHandler
 * checks first. startElement chooses a field code for currentState, or starts a new User on a
 * record element. The base class's characters gathers the text, and endElement sends that text to
 * the matching setter and then resets the state. Field parsing only begins after the base class
 * has cleared isError, so a response without an OK status sets no fields. Callers read the results
 * through getUserList or getUser once parsing has finished.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a list of user records from a SAX stream into User objects. Each field element sets
 * currentState in startElement, and the text collected for it is stored in endElement. A "result"
 * or "com.cyvetro.tkd.model.UserProfile" element opens and closes one record.
 */
public class UserHandler extends XMLHandler {
	/**
	 * Codes stored in currentState to name the field whose text is being read. They must stay
	 * distinct from each other and from NONE (0) and STATUS (102) in XMLHandler, or a closing tag
	 * would be sent to the wrong setter. They are final with constant values, so they can serve as
	 * case labels in endElement.
	 */
	public final int USER_ID = 1;
	public final int USER_USER_NAME = 2;
	public final int USER_FIRST_NAME = 3;
	public final int USER_LAST_NAME = 4;
	public final int USER_SEX = 5;
	public final int USER_ADDRESS = 6;
	public final int USER_ADDRESS2 = 7;
	public final int USER_CITY = 8;
	public final int USER_STATE = 9;	
	public final int USER_ZIP = 10;
	public final int USER_PHONE = 11;
	public final int USER_EMAIL = 12;
	public final int USER_USER_STATE = 13;
	public final int USER_IS_STUDIO_ADMIN = 14;
	public final int USER_IS_ADMINISTRATOR = 15;
	public final int USER_IS_INSTRUCTOR = 16;
	public final int USER_IS_PARENT = 17;
	public final int USER_IS_STUDENT = 18;
	public final int USER_BIRTHDAY = 19;
	public final int USER_BELT_ID = 20;
	public final int USER_STUDIO_ID = 21;
	public final int USER_IS_TRUEVIEW = 22;

    /**
     * Record currently being filled: a new instance replaces it at each record start element, and
     * the setters in endElement write into it.
     */
    User user;
    /**
     * Finished records, in the order their closing record tags arrive.
     */
    List<User> users;

    public UserHandler() {
        super();
        users = new ArrayList<User>();
    }

    /**
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws SAXException {
        // Delegates so that the base class allocates the text buffer before any characters arrive.
        super.startDocument();
    }

    /**
     * @see org.xml.sax.ContentHandler#endElement
     */
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);

        if (!localName.equals("result") && !localName.equals("com.cyvetro.tkd.model.UserProfile")) {
            // Holds all text received since the last start tag, because the base class resets the
            // buffer only on start tags, not on end tags.
            String value = currentValues.toString();
            switch (currentState) {
                case USER_ID:
                    user.setUserId(value);
                    break;
                case USER_USER_NAME:
                    user.setUsername(value);
                    break;
                case USER_FIRST_NAME:
                    user.setFirstName(value);
                    break;
                case USER_LAST_NAME:
                    user.setLastName(value);
                    break;
                case USER_SEX:
                    user.setSex(value);
                    break;
                case USER_ADDRESS:
                    user.setAddress(value);
                    break;
                case USER_ADDRESS2:
                    user.setAddress2(value);
                    break;
                case USER_CITY:
                    user.setCity(value);
                    break;
                case USER_STATE:
                    user.setState(value);
                    break;
                case USER_ZIP:
                    user.setZip(value);
                    break;
                case USER_PHONE:
                    user.setPhone(value);
                    break;
                case USER_EMAIL:
                    user.setEmail(value);
                    break;
                case USER_USER_STATE:
                    user.setAccountState(value);
                    break;
                case USER_IS_STUDIO_ADMIN:
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so any
                    // other text, including empty text, becomes false.
                    user.setIsStudioAdmin(Boolean.parseBoolean(value));
                    break;
                case USER_IS_ADMINISTRATOR:
                    user.setIsAdministrator(Boolean.parseBoolean(value));
                    break;
                case USER_IS_INSTRUCTOR:
                    user.setIsInstructor(Boolean.parseBoolean(value));
                    break;
                case USER_IS_PARENT:
                    user.setIsParent(Boolean.parseBoolean(value));
                    break;
                case USER_IS_STUDENT:
                    user.setIsStudent(Boolean.parseBoolean(value));
                    break;
                case USER_BIRTHDAY:
                    // Birthday text is converted by Utils.stringToDate, while the other text
                    // fields are stored as raw strings.
                    user.setBirthday(Utils.stringToDate(value));
                    break;
                case USER_BELT_ID:
                    user.setBeltId(value);
                    break;
                case USER_STUDIO_ID:
                    user.setStudioId(value);
                    break;
                case USER_IS_TRUEVIEW:
                    user.setIsTrueView(Boolean.parseBoolean(value));
                    break;
            }
            // Resetting keeps a later closing tag from overwriting the field. For example, with
            // <id>5</id> followed by a newline and </container>, the buffer at </container> still
            // holds "5" plus the newline, because only start tags clear it. With state NONE no
            // case matches, whereas USER_ID left in place would replace the id with that text.
            currentState = NONE;
        }
        else {
            // A closing record element appends the object in user, which stays there until the
            // next record start element replaces it.
            users.add(user);
        }
    }

    /**
     * @see org.xml.sax.ContentHandler#startElement
     */
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        // Until a status element carrying the OK code has cleared isError, every element is
        // ignored and the state stays NONE, so endElement writes nothing.
        if (isError) {
            currentState = NONE;
            return;
        }

        // Elements that match none of these names leave currentState unchanged, and after a field
        // has closed it is NONE.
        if (localName.equals("result") || localName.equals("com.cyvetro.tkd.model.UserProfile")) {
        	user = new User();
        } else if (localName.equals("id"))
            currentState = USER_ID;
        else if (localName.equals("username"))
            currentState = USER_USER_NAME;
        else if (localName.equals("firstName"))
            currentState = USER_FIRST_NAME;
        else if (localName.equals("lastName"))
            currentState = USER_LAST_NAME;
        else if (localName.equals("address"))
            currentState = USER_ADDRESS;
        else if (localName.equals("address2"))
            currentState = USER_ADDRESS2;
        else if (localName.equals("sex"))
            currentState = USER_SEX;
        else if (localName.equals("phone"))
            currentState = USER_PHONE;
        else if (localName.equals("email"))
            currentState = USER_EMAIL;
        else if (localName.equals("city"))
            currentState = USER_CITY;
        else if (localName.equals("state"))
            currentState = USER_STATE;
        else if (localName.equals("zipCode"))
            currentState = USER_ZIP;
        else if (localName.equals("accountState"))
            currentState = USER_USER_STATE;
        else if (localName.equals("isStudioAdmin"))
        	currentState = USER_IS_STUDIO_ADMIN;
        else if (localName.equals("isAdministrator"))
        	currentState = USER_IS_ADMINISTRATOR;
        else if (localName.equals("isInstructor"))
        	currentState = USER_IS_INSTRUCTOR;
        else if (localName.equals("isStudent"))
        	currentState = USER_IS_STUDENT;
        else if (localName.equals("isParent"))
        	currentState = USER_IS_PARENT;
        else if (localName.equals("isTrueView"))
        	currentState = USER_IS_TRUEVIEW;
        else if (localName.equals("birthday"))
        	currentState = USER_BIRTHDAY;
        else if (localName.equals("beltId"))
            currentState = USER_BELT_ID;
        else if (localName.equals("studioId"))
            currentState = USER_STUDIO_ID;
    }

    /**
     * Returns the list itself rather than a copy.
     */
    public List<User> getUserList() {
        return users;
    }
    
    /**
     * For single-user responses: returns the first record parsed, or null when no record element
     * has closed.
     */
    public User getUser() {
    	if (users.size() > 0) {
    		return users.get(0);
    	}
    	return null;
    }
}
