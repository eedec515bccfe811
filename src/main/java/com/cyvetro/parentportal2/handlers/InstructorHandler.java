/*
 * Collects Instructor objects from XML in which each UserProfile element holds one instructor's
 * fields as child elements. startElement maps a child's name to a state constant, and endElement
 * writes the gathered text through the matching setter and then clears the state. The instructor
 * is added to the list when its UserProfile element closes.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Instructor;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InstructorHandler extends XMLHandler {
     Instructor instructor;
     List<Instructor> instructors;
     
     /**
      * State codes chosen per child element name; the switch only needs them to differ.
      */
     public final int INSTRUCTOR_ID = 1;
     public final int INSTRUCTOR_FIRST_NAME = 2;
     public final int INSTRUCTOR_LAST_NAME = 3;
     public final int INSTRUCTOR_ADDRESS = 4;
     public final int INSTRUCTOR_PHONE = 5;
     public final int INSTRUCTOR_BELT_ID = 6;
     public final int INSTRUCTOR_EMAIL = 7;
     public final int INSTRUCTOR_PICTURE_URL = 8;

     
    public InstructorHandler() {
        this.instructors = new ArrayList<Instructor>();
     }
     
    @Override 
    public void startDocument () throws SAXException {
        super.startDocument();
    }
    
    @Override 
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Checked before the switch so the closing profile tag adds the finished instructor
        // instead of setting a field.
        if(localName.equals("com.cyvetro.tkd.model.UserProfile"))  {
            instructors.add(instructor);
            return;
        }
        String value = currentValues.toString();
        
        switch(currentState) {
            case INSTRUCTOR_ID:
                instructor.setId(value);
                break;
            case INSTRUCTOR_FIRST_NAME:
                instructor.setFirstName(value);
                break;
            case INSTRUCTOR_LAST_NAME:
                instructor.setLastName(value);
                break;
            case INSTRUCTOR_ADDRESS:
                instructor.setAddress(value);
                break;
            case INSTRUCTOR_BELT_ID:
                instructor.setBeltId(value);
                break;
            case INSTRUCTOR_EMAIL:
                instructor.setEmail(value);
                break;
            case INSTRUCTOR_PHONE:
                instructor.setPhone(value);
                break;
            case INSTRUCTOR_PICTURE_URL:
                instructor.setPictureUrl(value);
                break;
            default:
                
        }
        // Cleared after every end tag, so text of the enclosing UserProfile or of unmapped
        // elements is not applied to the last field again.
        currentState = NONE;
    }
    
    @Override 
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // While isError is set, elements are skipped and no new instructor is created.
        if(isError) {
            currentState = NONE;
            return;
        }
        // Each profile gets its own Instructor, so field values do not carry over between
        // profiles.
        if(localName.equals("com.cyvetro.tkd.model.UserProfile"))  {
            instructor = new Instructor();
            return;
        }
        if(localName.equals("id"))  {
            currentState = INSTRUCTOR_ID;
            return;
        }
        if(localName.equals("firstName"))  {
            currentState = INSTRUCTOR_FIRST_NAME;
            return;
        }
        if(localName.equals("lastName"))  {
            currentState = INSTRUCTOR_LAST_NAME;
            return;
        }
        if(localName.equals("address"))  {
            currentState = INSTRUCTOR_ADDRESS;
            return;
        }
        if(localName.equals("phone"))  {
            currentState = INSTRUCTOR_PHONE;
            return;
        }
        if(localName.equals("email"))  {
            currentState = INSTRUCTOR_EMAIL;
            return;
        }
        if(localName.equals("picture"))  {
            currentState = INSTRUCTOR_PICTURE_URL;
            return;
        }
        // Element names not listed here leave the state as the previous end tag left it, NONE, so
        // their text is ignored.
        if(localName.equals("beltId"))  {
            currentState = INSTRUCTOR_BELT_ID;
            return;
        }
    }
    
    /**
     * Returns the handler's own list in document order, empty if no profile was read.
     */
    public List<Instructor> getInstructorList() {
        return instructors;
    }

}
