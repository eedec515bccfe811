/*
 * Collects skills from an XML stream driven by a SAX parser, treating Skill and Requirement
 * elements alike. dataType tells whether the id, name and rank tags belong to the skill or to its
 * nested type element: a type start tag switches it to SKILLTYPE, and the matching end tag
 * switches it back, so those values go to the object returned by getSkillType. Each closing Skill
 * or Requirement element appends the current skill to the list that getSkillList returns.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Skill;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SkillHandler extends XMLHandler {
	Skill skill;
	
	private enum DataType{
		SKILL,
		SKILLTYPE
	};
	/**
	 * Chooses the target of the id, name and rank tags; description, ageRangeId and beltId always
	 * go to the skill itself.
	 */
	private DataType dataType;
	
	public final int SKILL_ID = 1;
	public final int SKILL_NAME = 2;
	public final int SKILL_DESCRIPTION = 3;
	public final int SKILL_TYPE_ID = 4;
	public final int SKILL_AGE_RANGE_ID = 5;
	public final int SKILL_BELT_ID = 6;
	public final int SKILL_TYPE_NAME = 7;
	public final int SKILL_TYPE_RANK = 8;
	public final int SKILL_RANK = 9;

	List<Skill> skills;

	public SkillHandler() {
		super();
		skills = new ArrayList<Skill>();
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
		
		// Closing the type element returns later id, name and rank tags to the skill itself, and
		// the switch is skipped for this tag.
		if(localName.equals("type")) {
			dataType = DataType.SKILL;
		} else if (localName.equals("com.cyvetro.tkd.model.Requirement") ||localName.equals("com.cyvetro.tkd.model.Skill")) {
			skills.add(skill);
		} else {
			String s = currentValues.toString();
			switch (currentState) {
			case SKILL_ID:
				this.skill.setId(s);
				break;
			case SKILL_NAME:
				this.skill.setName(s);
				break;
			case SKILL_DESCRIPTION:
				this.skill.setDescription(s);
				break;
			case SKILL_AGE_RANGE_ID:
				this.skill.setAgeRangeId(s);
				break;
			case SKILL_BELT_ID:
				this.skill.setBeltId(s);
				break;
			case SKILL_TYPE_ID:
				// Writes through getSkillType, so the skill must provide a type object for these
				// three cases.
				this.skill.getSkillType().setId(s);
				break;	
			case SKILL_TYPE_NAME:
				this.skill.getSkillType().setName(s);
				break;
			case SKILL_TYPE_RANK:
				this.skill.getSkillType().setRank(s);
				break;
			case SKILL_RANK:
				this.skill.setRank(s);
				break;
			}
			// Reset so that the next unmapped end tag does not write into the same field again.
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
		
		if(localName.equals("type")) {
			dataType = DataType.SKILLTYPE;
		} else if(localName.equals("com.cyvetro.tkd.model.Skill") || localName.equals("com.cyvetro.tkd.model.Requirement")) { 
			// A fresh Skill for each element, so values from the previous skill do not carry over;
			// dataType is also reset in case a stray type tag left it set.
			skill = new Skill();	
			dataType = DataType.SKILL;
		} else if (localName.equals("id")) {
			if(dataType == DataType.SKILL) {
				currentState = SKILL_ID;
			} else {
				currentState = SKILL_TYPE_ID;
			}			
		} else if (localName.equals("name")) {
			if(dataType == DataType.SKILL) {
				currentState = SKILL_NAME;
			} else {
				currentState = SKILL_TYPE_NAME;
			}
		} else if (localName.equals("description")) {
			currentState = SKILL_DESCRIPTION;
		} else if (localName.equals("ageRangeId")) {
			currentState = SKILL_AGE_RANGE_ID;
		} else if (localName.equals("beltId")) {
			currentState = SKILL_BELT_ID;
		} else if (localName.equals("rank")) {
			if(dataType == DataType.SKILL) {
				currentState = SKILL_RANK;
			} else {
				currentState = SKILL_TYPE_RANK;
			}			
		}
	}

	public List<Skill> getSkillList() {
		return skills;
	}
}
