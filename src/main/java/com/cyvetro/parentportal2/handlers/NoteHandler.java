/*
 * Collects student notes from an XML stream driven by a SAX parser. startElement opens a Note at
 * each StudentNote element and sets currentState for each known field tag. endElement stores the
 * element text in that field, parsing the timestamps and the private flag, then resets the state.
 * When a StudentNote closes, the note is kept if it is not studio-private, or if its student id
 * matches DataHelper.getUserIDOnRef().
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Note;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NoteHandler extends XMLHandler {
	Note note;
	public final int NOTE_ID = 1;
	public final int NOTE_NOTE = 2;
	public final int NOTE_STUDENT_ID = 3;
	public final int NOTE_CREATED_BY = 4;
	public final int NOTE_MODIFIED_BY = 5;
	public final int NOTE_CREATE_TIMESTAMP = 6;
	public final int NOTE_MODIFY_TIMESTAMP = 7;
	public final int NOTE_IS_PRIVATE = 8;

	List<Note> notes;

	public NoteHandler() {
		super();
		notes = new ArrayList<Note>();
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
		if (localName.equals("com.cyvetro.tkd.model.StudentNote")) {
			// Private notes of other students are dropped here, so getNoteList never returns them.
			if (!(note.getIsStudioPrivateNote())) {
				notes.add(note);
			} else if (note.getStudentId().equals(DataHelper.getUserIDOnRef())) {
				notes.add(note);
			}
		} else {
			String s = currentValues.toString();
			switch (currentState) {
			case NOTE_ID:
				this.note.setId(s);
				break;
			case NOTE_NOTE:
				this.note.setNote(s);
				break;
			case NOTE_CREATED_BY:
				this.note.setCreatedBy(s);
				break;
			case NOTE_MODIFIED_BY:
				this.note.setModifiedBy(s);
				break;
			case NOTE_STUDENT_ID:
				this.note.setStudentId(s);
				break;
			case NOTE_CREATE_TIMESTAMP:
				// Both timestamps are converted through Utils.stringToDate.
				this.note.setCreationTimestamp(Utils.stringToDate(s));
				break;
			case NOTE_MODIFY_TIMESTAMP:
				this.note.setModificationTimestamp(Utils.stringToDate(s));
				break;
			case NOTE_IS_PRIVATE:
				// Boolean.parseBoolean gives true only for "true" in any case, and false for any
				// other text.
				this.note.setIsStudioPrivateNote(Boolean.parseBoolean(s));
			}
			// Reset so that a later unmapped end tag does not overwrite this field.
			currentState = NONE;
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (isError) {
			currentState = NONE;
			return;
		}
		// Field tags must follow a StudentNote start tag, since their values are written into the
		// note made here.
		if (localName.equals("com.cyvetro.tkd.model.StudentNote")) {
			note = new Note();
			return;
		}
		if (localName.equals("id")) {
			currentState = NOTE_ID;
		} else if (localName.equals("note")) {
			currentState = NOTE_NOTE;
		} else if (localName.equals("studentId")) {
			currentState = NOTE_STUDENT_ID;
		} else if (localName.equals("createdBy")) {
			currentState = NOTE_CREATED_BY;
		} else if (localName.equals("creationTimestamp")) {
			currentState = NOTE_CREATE_TIMESTAMP;
		} else if (localName.equals("modifiedBy")) {
			currentState = NOTE_MODIFIED_BY;
		} else if (localName.equals("modificationTimestamp")) {
			currentState = NOTE_MODIFY_TIMESTAMP;
		} else if (localName.equals("isStudioPrivateNote")) {
			currentState = NOTE_IS_PRIVATE;
		}
	}

	public List<Note> getNoteList() {
		return notes;
	}
}
