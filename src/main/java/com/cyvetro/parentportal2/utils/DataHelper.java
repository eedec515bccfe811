/*
 * Static helper shared across the app that holds three kinds of state: values saved through
 * PersistenceManager under fixed string keys (mode, session ids, mailing list, map zoom and
 * center), in-memory caches of reference lists keyed by studio id, and a few current objects such
 * as the user's studio and account holder. Lookup methods scan the cached lists by id, and display
 * methods turn id lists into comma-joined names. updateSkillListForUser orders a user's test
 * results through compareTest and fills the per-user history caches from the cached tests, skills
 * and requirements, so the studio caches must be filled first. The match section parses ring event
 * strings into enums, applies events to a Match, and builds the XML upload metadata whose CDATA
 * block carries JSON-style match info and per-key event lists.
 */
package com.cyvetro.parentportal2.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.entities.AccountHolder;
import com.cyvetro.parentportal2.entities.Activity;
import com.cyvetro.parentportal2.entities.AgeRange;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.Award;
import com.cyvetro.parentportal2.entities.Belt;
import com.cyvetro.parentportal2.entities.CalendarItem;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Instructor;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.PublicTestResult;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.entities.Skill;
import com.cyvetro.parentportal2.entities.Studio;
import com.cyvetro.parentportal2.entities.Test;
import com.cyvetro.parentportal2.entities.TestResultSkill;
import com.cyvetro.parentportal2.entities.TickerMessage;
import com.cyvetro.parentportal2.managers.PersistenceManager;
import com.cyvetro.parentportal2.managers.PortalApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Every member is static, so all callers share the same caches and current objects until they are
 * overwritten.
 */
public class DataHelper {

	public final static String STRETCH_ID = "StretchID";

	public final static String PREFS_ACCOUNT_NAME = "MyAccount";
	/**
	 * In-memory copy of the saved sharing addresses; it must be declared before the static block
	 * below, because static initializers run in text order and a later initializer would replace
	 * the list the block fills.
	 */
	private static List<String> cachedMailingList = new ArrayList<String>();

	//MARK: ----- Reference data
	public static Constants.MODE getModeOnRef () {
		// The mode is stored as "0", "1" or "2" by setModeOnRef; any stored value other than "0"
		// or "1" falls through to PRODUCTION.
		String modeString = PersistenceManager.getString("Mode");
		if (modeString.equals("0")) {
			return Constants.MODE.DEVELOPMENT;
		}
		else if (modeString.equals("1")) {
			return Constants.MODE.STAGING;
		}

        return Constants.MODE.PRODUCTION;
	}

	/**
	 * Writes the code read back by getModeOnRef; every mode besides DEVELOPMENT and STAGING is
	 * stored as "2".
	 */
	public static void setModeOnRef(Constants.MODE mode) {
		if (mode == Constants.MODE.DEVELOPMENT) {
			PersistenceManager.putString("Mode", "0");
		}
		else if (mode == Constants.MODE.STAGING){
			PersistenceManager.putString("Mode", "1");
		}
        else {
            PersistenceManager.putString("Mode", "2");
        }
	}

	/**
	 * Raw semicolon-joined form of cachedMailingList, written by cacheSharingEmails and split
	 * again by the static block.
	 */
	public static String getCachedMailingListOnRef() {
        return PersistenceManager.getString("CachedMailingList");
	}

	public static void setCachedMailingListOnRef(String value){
		PersistenceManager.putString("CachedMailingList", value);
	}

	public static String getLoggedInEmailOnRef() {
		return  PersistenceManager.getString("LoggedInEmail");
	}

	public static void setLoggedInEmailOnRef(String value){
		PersistenceManager.putString("LoggedInEmail", value);
	}

    /**
     * Reads false when the flag has never been written; clearAllPreferences also resets it to
     * false.
     */
    public static boolean getUserTrueViewOnRef() {
        return  PersistenceManager.getBoolean("IsTrueView", false);
    }

    public static void setUserTrueViewOnRef(boolean value) {
        PersistenceManager.putBoolean("IsTrueView", value);
    }
    //MARK: ----- Preference data

	public static String getUserIDOnRef() {
		// UserID, Username, Token, StudioId, SchoolId and AccountHolderId are plain string keys
		// that clearAllPreferences blanks; the stored studio id also picks the studio used by
		// getTestFromBeltAndAgeRange.
		return PersistenceManager.getString("UserID");
	}

	public static void setUserIDOnRef(String userId){
		PersistenceManager.putString("UserID", userId);
	}

	public static String getUsernameOnRef() {
		return PersistenceManager.getString("Username");
	}

	public static void setUsernameOnRef(String username){
		PersistenceManager.putString("Username", username);
	}

	public static String getTokenOnRef() {
		return PersistenceManager.getString("Token");
	}

	public static void setTokenOnRef(String token){
		PersistenceManager.putString("Token", token);
	}

	public static String getStudioIdOnRef() {
		return PersistenceManager.getString("StudioId");
	}

	public static void setStudioIdOnRef(String studioId){
		PersistenceManager.putString("StudioId", studioId);
	}

	public static String getSchoolIdOnRef() {
		return PersistenceManager.getString("SchoolId");
	}

	public static void setSchoolIdOnRef(String schoolId){
		PersistenceManager.putString("SchoolId", schoolId);
	}

	public static String getAccountHolderIdOnRef() {
		return PersistenceManager.getString("AccountHolderId");
	}

	public static void setAccountHolderIdOnRef(String accountHolderId){
		PersistenceManager.putString("AccountHolderId", accountHolderId);
	}

	/**
	 * The caller's metadata string is the preference key itself, so each distinct metadata value
	 * keeps its own purchase record and saving the same metadata again replaces the earlier
	 * record.
	 */
	public static void savePurchaseInfoOnRef(String metadata, String purchaseInfo){
		PersistenceManager.putString(metadata, purchaseInfo);
	}

	public static String getPurchaseInfoOnRef(String metadata){
		return PersistenceManager.getString(metadata);
	}

	public static void setRemoteCheckInValue(String value){
		PersistenceManager.putString("remote_open_value", value);
	}

	public static String getRemoteCheckInValue(){
		// An empty stored value is reported as "0"; any other stored text is returned unchanged.
		String remoteCheckInValue = PersistenceManager.getString("remote_open_value");
		if("".equals(remoteCheckInValue)){
			remoteCheckInValue = "0";
		}
		return remoteCheckInValue;
	}

	public static void clearAllPreferences(){
		// Blanks the session keys, the saved mailing list string and the true-view flag; Mode,
		// LoggedInEmail, remote_open_value, the map zoom and center keys and purchase records
		// keyed by metadata keep their values.
		PersistenceManager.putString("Token", "");
		PersistenceManager.putString("UserID", "");
		PersistenceManager.putString("Username", "");
		PersistenceManager.putString("StudioId", "");
		PersistenceManager.putString("SchoolId", "");
		PersistenceManager.putString("AccountHolderId", "");
		PersistenceManager.putString("CachedMailingList", "");
        PersistenceManager.putBoolean("IsTrueView", false);
	}

	//MARK: ----- Application Data
	private static Studio userStudio;
	/**
	 * Current account holder; it stays null until setAccountHolder is called, and getAccountHolder
	 * returns it as is.
	 */
	private static AccountHolder accountHolder;
	/**
	 * Studio chosen by the user, kept apart from userStudio; unlike getUserStudio, its getter has
	 * no lazy default and returns null until a studio is set.
	 */
	private static Studio selectedStudio;

	//MARK: ----- Caches data
	private static Map<String, List<Studio>> studioList = new HashMap<String, List<Studio>>();
	/**
	 * These caches map a studio id to the list passed to the put method; HashMap.put keeps that
	 * list object, so later changes a caller makes to it show through the cache.
	 */
	private static Map<String, List<Activity>> activityList = new HashMap<String, List<Activity>>();
	private static Map<String, List<AgeRange>> ageRangeList = new HashMap<String, List<AgeRange>>();
	private static Map<String, List<Award>> awardList = new HashMap<String, List<Award>>();
	private static Map<String, List<Belt>> beltList = new HashMap<String, List<Belt>>();
	private static Map<String, List<Instructor>> instructorList = new HashMap<String, List<Instructor>>();
	private static Map<String, List<Skill>> skillList = new HashMap<String, List<Skill>>();
	private static Map<String, List<Skill>> requirementList = new HashMap<String, List<Skill>>();
	private static Map<String, List<Test>> testList = new HashMap<String, List<Test>>();
	/**
	 * The two history caches are keyed by user id rather than studio id, and only
	 * updateSkillListForUser fills them.
	 */
	private static Map<String, List<Skill>> userHistoryRequirementList = new HashMap<String, List<Skill>>();
	private static Map<String, List<Skill>> userHistorySkillList = new HashMap<String, List<Skill>>();
	private static Map<String,List<TickerMessage>> tickerList = new HashMap<String, List<TickerMessage>>();
	
	//MARK: --- Ref cached data
	
	static {
		String cachedString = getCachedMailingListOnRef();
		if (!cachedString.isEmpty()) {
			String[] arrayString =  cachedString.split(";");
			for (String s : arrayString) {
				if (!s.isEmpty()) {
					cachedMailingList.add(s);
				}
			}
		}
	}
	
	/**
	 * Groups calendar items under the short date string of their begin time and keeps each day's
	 * list ordered by begin time; an empty input gives an empty map.
	 */
	public static Map<String, List<CalendarItem>> hashCalendarItem(List<CalendarItem> calendarItems)
	{
		Map<String, List<CalendarItem>> data = new HashMap<String, List<CalendarItem>>();
		for (CalendarItem item : calendarItems) {
			String key = Utils.dateToShortDateString(item.getBeginTime());
			List<CalendarItem> itemList = data.get(key);
			if (itemList == null) {
				itemList = new ArrayList<CalendarItem>();
				itemList.add(item);
				data.put(key, itemList);
			}
			else {
				// Insertion point is the count of leading items whose begin time is less than or
				// equal to the new one, so equal times keep input order. Example: a day holding
				// 09:00 and 11:00 receives 10:00; the scan counts 09:00, stops at 11:00 and
				// inserts at index 1.
				int index = 0;
				for (int i = 0; i < itemList.size(); i++) {
					CalendarItem calendarItem = itemList.get(i);
					if (calendarItem.getBeginTime().getTime() <= item.getBeginTime().getTime()) {
						index++;
					}
					else
					{
						break;
					}
				}
				itemList.add(index, item);
			}
		}
		
		return data;
	}
	
	public static void putStudioListToCache(String studioId, List<Studio> studios) {
		// Replaces any list already stored for the studio.
		studioList.put(studioId, studios);
	}
	
	public static List<Studio> getStudioListFromCache(String studioId) {
		// Returns null, not an empty list, when nothing has been cached for the studio, so callers
		// can tell an unloaded cache from an empty one.
		if (studioList.containsKey(studioId)) {
			return studioList.get(studioId);
		}
		
		return null;
	}
	
	public static void putActivityListToCache(String studioId, List<Activity> activities) {
		activityList.put(studioId, activities);
	}
	
	public static List<Activity> getActivityListFromCache(String studioId) {
		if (activityList.containsKey(studioId)) {
			return activityList.get(studioId);
		}
		
		return null;
	}
	
	public static Activity getActivityFromCache(String studioId, String  activityId) {
		// Linear scan of the studio's cached list matching ids without regard to case; the first
		// match is returned, or null when the studio has no cached list or no id matches. The
		// award, age range, belt, instructor, skill, requirement, test and ticker lookups follow
		// the same pattern.
		if (activityList.containsKey(studioId)) {
			List<Activity> activities = activityList.get(studioId);
			
			for (int i = 0; i < activities.size(); i++) {
				if (activities.get(i).getId().equalsIgnoreCase(activityId)) {
					return activities.get(i);
				}
			}
		}
		
		return null;
	}
	
	
	
	public static void putAwardListToCache(String studioId, List<Award> awards) {
		awardList.put(studioId, awards);
	}
	
	public static List<Award> getAwardListFromCache(String studioId) {
		if (awardList.containsKey(studioId)) {
			return awardList.get(studioId);
		}
		
		return null;
	}
	
	public static Award getAwardFromCache(String studioId, String awardId) {
		if (awardList.containsKey(studioId)) {
			List<Award> awards = awardList.get(studioId);
			
			for (int i = 0; i < awards.size(); i++) {
				if (awards.get(i).getId().equalsIgnoreCase(awardId)) {
					return awards.get(i);
				}
			}
		}
		
		return null;
	}
	
	public static void putAgeRangeListToCache(String studioId, List<AgeRange> ageranges) {
		ageRangeList.put(studioId, ageranges);
	}
	
	public static List<AgeRange> getAgeRangeListFromCache(String studioId) {
		if (ageRangeList.containsKey(studioId)) {
			return ageRangeList.get(studioId);
		}
		
		return null;
	}
	
	public static AgeRange getAgeRangeFromCache(String studioId, String ageRangeId) {
		if (ageRangeList.containsKey(studioId)) {
			// The local list shadows the static map of the same name, hence the class-qualified
			// reference to reach the map.
			List<AgeRange> ageRangeList = DataHelper.ageRangeList.get(studioId);
			
			for (int i = 0; i < ageRangeList.size(); i++) {
				if (ageRangeList.get(i).getId().equalsIgnoreCase(ageRangeId)) {
					return ageRangeList.get(i);
				}
			}
		}
		
		return null;
	}
	
	public static void putBeltListToCache(String studioId, List<Belt> belts) {
		beltList.put(studioId, belts);
	}
	
	public static List<Belt> getBeltListFromCache(String studioId) {
		if (beltList.containsKey(studioId)) {
			return beltList.get(studioId);
		}
		
		return null;
	}
	
	public static Belt getBeltFromCache(String studioId, String beltId) {
		if (beltList.containsKey(studioId)) {
			List<Belt> beltList = DataHelper.beltList.get(studioId);
			
			for (int i = 0; i < beltList.size(); i++) {
				if (beltList.get(i).getId().equalsIgnoreCase(beltId)) {
					return beltList.get(i);
				}
			}
		}
		
		return null;
	}
	
	public static void putInstructorListToCache(String studioId, List<Instructor> instructors) {
		instructorList.put(studioId, instructors);
	}
	
	public static List<Instructor> getInstructorListFromCache(String studioId) {
		if (instructorList.containsKey(studioId)) {
			return instructorList.get(studioId);
		}
		
		return null;
	}
	
	public static Instructor getInstructorFromCache(String studioId, String instructorId) {
		if (instructorList.containsKey(studioId)) {
			List<Instructor> instructorList = DataHelper.instructorList.get(studioId);
			
			for (int i = 0; i < instructorList.size(); i++) {
				if (instructorList.get(i).getId().equalsIgnoreCase(instructorId)) {
					return instructorList.get(i);
				}
			}
		}
		
		return null;
	}
	
	public static void putSkillListToCache(String studioId, List<Skill> skills) {
		skillList.put(studioId, skills);
	}
	
	public static List<Skill> getSkillListFromCache(String studioId) {
		if (skillList.containsKey(studioId)) {
			return skillList.get(studioId);
		}
		
		return null;
	}
	
	public static List<Skill> getHistorySkillListFromCache(String userId) {
		// Null until updateSkillListForUser has run for this user id.
		if (userHistorySkillList.containsKey(userId)) {
			return userHistorySkillList.get(userId);
		}
		
		return null;
	}
	
	public static List<Skill> getSkillListByTest(String studioId, Test test) {
		// Resolves the test's skill ids against the studio's cached skills in the test's order;
		// ids with no cached skill are dropped, so the result can be shorter than
		// test.getSkills().
		List<Skill> skillList = new ArrayList<Skill>();
		
		for (String skillId : test.getSkills()) {
			Skill skill = DataHelper.getSkillFromCache(studioId, skillId);
			if (skill != null) {
				skillList.add(skill);
			}
		}
		
		return skillList;
	}
	
	public static void cacheSharingEmails(List<String> emails){
		// Appends new addresses to the in-memory list, skipping exact duplicates, then saves the
		// whole list joined by ";". Example: an empty list plus ["a@x", "b@y", "a@x"] is saved as
		// "a@x;b@y".
		for(String mail : emails)
		{
			if (!cachedMailingList.contains(mail)) {
				cachedMailingList.add(mail);
			}
		}
		
		String value = "";
		for (String s : cachedMailingList) {
			value += s + ";";
		}

		// Cuts the separator added after the last address; an empty list leaves the value empty.
		value = value.length() > 0 ? value.substring(0, value.length() - 1) : value;
		DataHelper.setCachedMailingListOnRef(value);
	}
	
	public static List<String> getCachedSharingEmails(String token){
		// Returns saved addresses that begin with the typed text, case-sensitively and in the
		// order they were added; an empty token returns an empty list rather than every address.
		List<String> result = new ArrayList<String>();
		
		if (!token.isEmpty()) {
			for (int i = 0; i < cachedMailingList.size(); i++) {
				if (cachedMailingList.get(i).startsWith(token)) {
					result.add(cachedMailingList.get(i));
				}
			}
		}
		
		return result;
	}
	
	private static int compareTest(String studioId, PublicTestResult firstObject, PublicTestResult secondObject) {
		// Ranks two test results by their cached tests: a result whose test is missing ranks below
		// one whose test is found, then a found belt ranks above a missing one, then the higher
		// belt level ranks higher. When levels tie, or both belts are missing, the age ranges
		// decide: a missing range ranks lower, the larger maximum age ranks higher, and on equal
		// maxima a larger minimum age ranks higher. A positive result means the first result ranks
		// higher.
		Test firstTest = getTestFromCache(studioId, firstObject.getTestId());
		Test secondTest = getTestFromCache(studioId, secondObject.getTestId());
		
		if (firstTest == null && secondTest == null) {
			return 0;
		}
		else if (secondTest == null) {
			return 1;
		}
		else if (firstTest == null) {
			return -1;
		}
		else {
			Belt firstTestBelt = getBeltFromCache(studioId, firstTest.getBeltId());
			Belt secondTestBelt = getBeltFromCache(studioId, secondTest.getBeltId());
			
			if (firstTestBelt != null && secondTestBelt == null) {
				return 1;
			}
			else if (firstTestBelt == null && secondTestBelt != null) {
				return -1;
			}
			else if (firstTestBelt != null && secondTestBelt != null) {
				if (firstTestBelt.getLevel() > secondTestBelt.getLevel()) {
					return 1;
				}
				else if (firstTestBelt.getLevel() < secondTestBelt.getLevel()) {
					return -1;
				}
				else {
					AgeRange firstTestAge = getAgeRangeFromCache(studioId, firstTest.getAgeRangeId());
					AgeRange secondTestAge = getAgeRangeFromCache(studioId, secondTest.getAgeRangeId());
					
					if (firstTestAge == null && secondTestAge == null) {
						return 0;
					}
					else if (secondTestAge == null) {
						return 1;
					}
					else if (firstTestAge == null) {
						return -1;
					}
					else {
						// Example: ranges with maxima 12 and 10 give 1 for the first; equal maxima
						// fall back to the minimum ages.
						if (firstTestAge.getMaxAge() > secondTestAge.getMaxAge()) {
							return 1;
						}
						else if (firstTestAge.getMaxAge() < secondTestAge.getMaxAge()) {
							return -1;
						}
						else {
							if (firstTestAge.getMinAge() > secondTestAge.getMinAge()) {
								return 1;
							}
							else {
								return -1;
							}
						}
					}
				}
			}
			else {
				// Reached only when both belts are missing, since the one-sided cases returned
				// above; it applies the same age-range tie-break used for equal belt levels.
				AgeRange firstTestAge = getAgeRangeFromCache(studioId, firstTest.getAgeRangeId());
				AgeRange secondTestAge = getAgeRangeFromCache(studioId, secondTest.getAgeRangeId());
				
				if (firstTestAge == null && secondTestAge == null) {
					return 0;
				}
				else if (secondTestAge == null) {
					return 1;
				}
				else if (firstTestAge == null) {
					return -1;
				}
				else {
					if (firstTestAge.getMaxAge() > secondTestAge.getMaxAge()) {
						return 1;
					}
					else if (firstTestAge.getMaxAge() < secondTestAge.getMaxAge()) {
						return -1;
					}
					else {
						if (firstTestAge.getMinAge() > secondTestAge.getMinAge()) {
							return 1;
						}
						else {
							return -1;
						}
					}
				}
			}
		}
	}
	
	public static List<Skill> appendSkillsFromTestResult(String studioId, boolean isSkill, List<Skill> skillList, List<TestResultSkill> testResultSkillList) {
		// Adds to skillList, and returns that same list, the cached skill (isSkill true) or
		// requirement (isSkill false) for each test result entry whose id is not already present.
		// The presence check compares ids exactly while the cache lookup ignores case, and entries
		// with no cached match are skipped.
		for (int i = 0; i < testResultSkillList.size(); i++) {
			TestResultSkill testResultSkill = testResultSkillList.get(i);
			
			boolean isExisting = false;
			for (int x = 0; x < skillList.size(); x++) {
				Skill skill = skillList.get(x);
				
				if (skill.getId().equals(testResultSkill.getId())) {
					isExisting = true;
					break;
				}
			}
			
			if (!isExisting) {
				Skill skill = null;
				if (isSkill) {
					skill = DataHelper.getSkillFromCache(studioId, testResultSkill.getId()); 
				}
				else {
					skill = DataHelper.getRequirementFromCache(studioId, testResultSkill.getId());
				}
				
				if (skill != null) {
					skillList.add(skill);	
				}
			}
		}
		
		return skillList;
	}
	
	public static void updateSkillListForUser(String studioId, String userId, List<PublicTestResult> testResultList) {
		//Sort testResult list.
		if (testResultList.size() > 1) {
			// Rebuilds the user's history caches: the results are sorted in place, highest-ranked
			// first, then each cached test's skills and requirements are collected in that order.
			// An id seen earlier is not added again, so a skill shared by several tests appears
			// once, at the position of the highest-ranked test listing it. Results whose test is
			// not cached add nothing, and both per-user entries are replaced rather than merged.
			for (int i = 0; i < testResultList.size() - 1; i++) {
				for (int j = i + 1; j < testResultList.size(); j++) {
					// Exchange sort: any later result that compareTest ranks above position i is
					// swapped in, so i ends with the highest remaining result. Example: ranks [1,
					// 3, 2] become [3, 1, 2] after i=0 and [3, 2, 1] after i=1; the caller's list
					// is changed.
					int result = compareTest(studioId, testResultList.get(j), testResultList.get(i));
					if (result > 0) {
						PublicTestResult testResult = testResultList.get(i);
						testResultList.set(i, testResultList.get(j));
						testResultList.set(j, testResult);
					}
				}
			}	
		}
		
		List<String> skillIds = new ArrayList<String>();
		List<String> requirementIds = new ArrayList<String>();
		List<Skill> skillList = new ArrayList<Skill>();
		List<Skill> requirementList = new ArrayList<Skill>();
		for (int i = 0; i < testResultList.size(); i++) {
			PublicTestResult testResult = testResultList.get(i);
			Test test = getTestFromCache(studioId, testResult.getTestId());
			if (test != null) {
				//Skills.
				if (test.getSkills().size() > 0) {
					for (String skillId : test.getSkills()) {
						// The id is recorded even when no cached skill exists, so a later test
						// with the same id skips the lookup.
						if (!skillIds.contains(skillId)) {
							skillIds.add(skillId);
							Skill skill = getSkillFromCache(studioId, skillId);
							if (skill != null) {
								skillList.add(skill);
							}
						}
					}	
				}
				
				//Requirements
				if (test.getRequirements().size() > 0) {
					for (String requirementId : test.getRequirements()) {
						if (!requirementIds.contains(requirementId)) {
							requirementIds.add(requirementId);
							Skill requirement = getRequirementFromCache(studioId, requirementId);
							if (requirement != null) {
								requirementList.add(requirement);
							}
						}
					}	
				}
			}
		}
		
		userHistorySkillList.put(userId, skillList);
		userHistoryRequirementList.put(userId, requirementList);
	}
	
	public static Skill getSkillFromCache(String studioId, String skillId) {
		if (skillList.containsKey(studioId)) {
			List<Skill> skillList = DataHelper.skillList.get(studioId);
			
			for (int i = 0; i < skillList.size(); i++) {
				if (skillList.get(i).getId().equalsIgnoreCase(skillId)) {
					return skillList.get(i);
				}
			}
		}
		
		return null;
	}
	
	public static void putRequirementListToCache(String studioId, List<Skill> skills) {
		requirementList.put(studioId, skills);
	}
	
	public static List<Skill> getRequirementListFromCache(String studioId) {
		if (requirementList.containsKey(studioId)) {
			return requirementList.get(studioId);
		}
		
		return null;
	}
	
	public static Skill getRequirementFromCache(String studioId, String requirementId) {
		if (requirementList.containsKey(studioId)) {
			List<Skill> requirementList = DataHelper.requirementList.get(studioId);
			
			for (int i = 0; i < requirementList.size(); i++) {
				if (requirementList.get(i).getId().equalsIgnoreCase(requirementId)) {
					return requirementList.get(i);
				}
			}
		}
		
		return null;
	}
	
	public static List<Skill> getHistoryRequirementListFromCache(String userId) {
		if (userHistoryRequirementList.containsKey(userId)) {
			return userHistoryRequirementList.get(userId);
		}
		
		return null;
	}
	
	public static List<Skill> getRequirementListByTest(String studioId, Test test) {
		// Requirement counterpart of getSkillListByTest: resolves test.getRequirements() against
		// the requirement cache in order and drops ids with no cached entry.
		List<Skill> requirementList = new ArrayList<Skill>();
		
		for (String requirementId : test.getRequirements()) {
			Skill requirement = DataHelper.getRequirementFromCache(studioId, requirementId);
			if (requirement != null) {
				requirementList.add(requirement);
			}
		}
		
		return requirementList;
	}
	
	public static void putTestListToCache(String studioId, List<Test> tests) {
		testList.put(studioId, tests);
	}
	
	public static List<Test> getTestListFromCache(String studioId) {
		if (testList.containsKey(studioId)) {
			return testList.get(studioId);
		}
		
		return null;
	}
	
	public static Test getTestFromCache(String studioId, String testId) {
		if (testList.containsKey(studioId)) {
			List<Test> testList = DataHelper.testList.get(studioId);
			
			for (int i = 0; i < testList.size(); i++) {
				if (testList.get(i).getId().equalsIgnoreCase(testId)) {
					return testList.get(i);
				}
			}
		}
		
		return null;
	}

    public static Test getTestFromBeltAndAgeRange(String beltId, int age) {
        // Picks, from the tests cached for the stored studio id, one for the given belt (id
        // compared without regard to case) whose age range is marked for defining tests and
        // contains the age; returns null when nothing matches.
        Test rTest = null;

        List<Test> tests = DataHelper.getTestListFromCache(DataHelper.getStudioIdOnRef());
        for(Test aTest : tests) {
            AgeRange ageRange = DataHelper.getAgeRangeFromCache(DataHelper.getStudioIdOnRef(), aTest.getAgeRangeId());

            if(aTest.getBeltId().equalsIgnoreCase(beltId) &&
                    ageRange.getIsUsedForDefiningTest() &&
                    ageRange.isAgeInRange(age)) {

                if(rTest != null) {
                    AgeRange aAgeRange = DataHelper.getAgeRangeFromCache(DataHelper.getStudioIdOnRef(), rTest.getAgeRangeId());
                    // Among matching tests the age range with the smallest getAgeDifferent value
                    // wins; the >= keeps the test found first on a tie, so only a strictly smaller
                    // difference replaces it.
                    if(ageRange.getAgeDifferent() >= aAgeRange.getAgeDifferent()) {
                        continue;
                    }
                }

                rTest = aTest;

            }
        }

        return rTest;
    }

	//MARK: --- Display data
	public static String getAgeRangesString(String studioId, List<String> ageRangeIds) {
		// Joins the cached names of the given age range ids with ", " in list order; ids with no
		// cached age range add nothing, and an empty id list gives an empty string.
		if (ageRangeIds.size() == 0) {
			return "";
		}
		
		String text = "";
		
		// The first name is added without a separator so that, when the first id resolves, the
		// joined text does not start with one.
		AgeRange ageRange = getAgeRangeFromCache(studioId, ageRangeIds.get(0));
		if (ageRange != null) {
			text += ageRange.getName();
		}
		
		for (int i = 1; i < ageRangeIds.size(); i++) {
			ageRange = getAgeRangeFromCache(studioId, ageRangeIds.get(i));
			if (ageRange != null) {
				text += ", ";
				text += ageRange.getName();
			}
		}
		
		return text;
	}
	
	public static String getBeltLevelString(String studioId, String minLevelBeltId, String maxLevelBeltId) {
		// Equal ids return the single belt's name; otherwise the names are joined as "min - max",
		// and a belt that is not cached is left out together with the separator, so finding only
		// the max belt gives just its name.
		Belt minBelt = getBeltFromCache(studioId, minLevelBeltId);
		if (minLevelBeltId.equals(maxLevelBeltId)) {
			return minBelt.getName();
		}
		else {
			Belt maxBelt = getBeltFromCache(studioId, maxLevelBeltId);
			
			String text = "";
			if (minBelt != null) {
				text += minBelt.getName();
			}
			
			if (maxBelt != null) {
				if (!text.equals("")) {
					text += " - ";
				}
				
				text += maxBelt.getName();
			}
			
			return text;
		}
	}

	public static String getBeltLevelStringCalendar(String studioId, String minLevelBeltId, String maxLevelBeltId) {
		// Same rules as getBeltLevelString, but the two names are joined with " to ".
		Belt minBelt = getBeltFromCache(studioId, minLevelBeltId);
		if (minLevelBeltId.equals(maxLevelBeltId)) {
			return minBelt.getName();
		}
		else {
			Belt maxBelt = getBeltFromCache(studioId, maxLevelBeltId);

			String text = "";
			if (minBelt != null) {
				text += minBelt.getName();
			}

			if (maxBelt != null) {
				if (!text.equals("")) {
					text += " to ";
				}

				text += maxBelt.getName();
			}

			return text;
		}
	}

	
	public static String getActivitiesString(String studioId, List<String> activityIds) {
		// Same joining rules as getAgeRangesString, applied to cached activity names.
		if (activityIds.size() == 0) {
			return "";
		}
		
		String text = "";
		
		Activity activity = DataHelper.getActivityFromCache(studioId, activityIds.get(0));
		if (activity != null) {
			text += activity.getName();
		}
		
		for (int i = 1; i < activityIds.size(); i++) {
			activity = DataHelper.getActivityFromCache(studioId, activityIds.get(i));
			if (activity != null) {
				text += ", ";
				text += activity.getName();
			}
		}
		
		return text;
	}
	
	public static String getInstructorsString(String studioId, List<String> instructorIds) {
		// Same joining rules as getAgeRangesString, applied to cached instructor names.
		if (instructorIds.size() == 0) {
			return "";
		}
		
		String text = "";
		
		Instructor instructor = DataHelper.getInstructorFromCache(studioId, instructorIds.get(0));
		if (instructor != null) {
			text += instructor.getName();
		}
		
		for (int i = 1; i < instructorIds.size(); i++) {
			instructor = DataHelper.getInstructorFromCache(studioId, instructorIds.get(i));
			if (instructor != null) {
				text += ", ";
				text += instructor.getName();
			}
		}
		
		return text;
	}
	
	public static void setUserStudio(Studio studio) {
		DataHelper.userStudio = studio;
	}
	
	public static Studio getUserStudio() {
		// Lazily creates an empty Studio on first read, so this getter does not return null even
		// before setUserStudio; setting null leads to a new empty Studio on the next read.
		if (userStudio == null) {
			userStudio = new Studio();
		}
		
		return userStudio;
	}
	
	public static void setAccountHolder(AccountHolder aAccountHolder) {
		accountHolder = aAccountHolder;
	}
	
	public static AccountHolder getAccountHolder() {
		return accountHolder;
	}
	
	public static void setSelectedStudio(Studio studio) {
		selectedStudio = studio;
	}
	
	public static Studio getSelectedStudio() {
		return selectedStudio;
	}
	
	public static String getProgressStatusString(Context context, Constants.StudentProgressStatus progressStatus) {
		// Maps each progress status to its label resource; any status without its own case gets
		// the new-belt label.
		switch (progressStatus) {
		case StudentProgressStatusTested:
			return context.getString(R.string.label_student_profile_status_test);
		case StudentProgressStatusTestReady:
			return context.getString(R.string.label_student_profile_status_ready_to_test);
		case StudentProgressStatusPretestQualified:
			return context.getString(R.string.label_student_profile_status_pretest_complete_attandance_not_met);
		case StudentProgressStatusPretestStarted:
			return context.getString(R.string.label_student_profile_status_pretest_progress_attandance_not_met);
		case StudentProgressStatusAttendanceQualifiedWithPretestStarted:
			return context.getString(R.string.label_student_profile_status_attendance_pretest_in_progress);
		case StudentProgressStatusAttendanceQualifiedWithoutPretestStarted:
			return context.getString(R.string.label_student_profile_status_pretest_not_start);
		default:
			return context.getString(R.string.label_student_profile_status_new_belt);
		}
	}
	
	public static void setMapZoom(int zoomScale) {
		PersistenceManager.putInt("ZoomScale", zoomScale);
	}
	
	public static int getMapZoom() {
		// Zero or a negative stored zoom is treated as unset and replaced by 10; getMapZoomHome
		// applies the same rule to its own key.
		int zoomScale = PersistenceManager.getInt("ZoomScale");
		if (zoomScale > 0) {
			return zoomScale;
		}

		return 10;
	}

	public static void setMapZoomHome(int zoomScale) {
		PersistenceManager.putInt("ZoomScaleHome", zoomScale);
	}

	public static int getMapZoomHome() {
		int zoomScale = PersistenceManager.getInt("ZoomScaleHome");
		if (zoomScale > 0) {
			return zoomScale;
		}

		return 10;
	}
	
	public static void setCenterPoint(GeoPoint centerPoint) {
		// Stores the point as latitude and longitude in millionths of a degree, the GeoPoint E6
		// form, under two int keys that getCenterPoint reads back.
		PersistenceManager.putInt("CenterLatitudeE6", centerPoint.getLatitudeE6());
		PersistenceManager.putInt("CenterLongitudeE6", centerPoint.getLongitudeE6());
		
		LogUtils.i("Set centerPoint: " + Utils.dumpPoint(centerPoint));
	}
	
	public static GeoPoint getCenterPoint(Context context) {
		int latitudeE6 = PersistenceManager.getInt("CenterLatitudeE6");
		int longitudeE6 = PersistenceManager.getInt("CenterLongitudeE6");
		// Both coordinates at zero count as no saved center, so the order of choice is the saved
		// point, then the last known device location, then defaultGeoPoint.
		if (latitudeE6 == 0 && longitudeE6 == 0) {
			Location location = getMyCurrentLocation(context);
			if (location != null){
				LogUtils.e("Have my location");
				// Degrees are scaled to E6 integers and truncated toward zero, e.g. 12.3456789
				// becomes 12345678.
				return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			}
			else{
				LogUtils.e("No have my location");
				return defaultGeoPoint();
			}
			
		}
		else {
			return new GeoPoint(latitudeE6, longitudeE6);
		}
	}

	public static Location getMyCurrentLocation(Context context){
		// Asks the system for the best provider matching the criteria and returns its last cached
		// fix, which may be null; no new fix is requested. Returns null when no enabled provider
		// fits.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
                
        // Passing true limits the choice to enabled providers.
        String provider = locationManager.getBestProvider(criteria, true);

        if (provider != null) {
        	return locationManager.getLastKnownLocation(provider);
        }

		return null;
	}
	
	public static GeoPoint defaultGeoPoint() {
		// Fixed fallback point in E6 units, used by getCenterPoint when neither a saved center nor
		// a last known location is available.
		return new GeoPoint(37827697, -122365091);
	}
	
	public static void putTickerMessageListToCache(String studioId, List<TickerMessage> tickerMessages) {
		tickerList.put(studioId, tickerMessages);
	}
	
	public static List<TickerMessage> getTickerMessageListFromCache(String studioId) {
		if (tickerList.containsKey(studioId)) {
			return tickerList.get(studioId);
		}
		
		return null;
	}
	
	public static TickerMessage getTickerMessageFromCache(String studioId, String messageId) {
		if (tickerList.containsKey(studioId)) {
			List<TickerMessage> messageList = tickerList.get(studioId);
			for (int i = 0; i < messageList.size(); i++) {
				if (messageList.get(i).getId().equalsIgnoreCase(messageId)) {
					return messageList.get(i);
				}
			}
		}
		
		return null;
	}
	
	public static String getPaymentMethodString(String value) {
		// Null becomes an empty string and "credit" in any case becomes "Credit Card"; every other
		// value is shown as given.
		if (value == null) {
			return "";
		}
        if(value.equalsIgnoreCase("credit"))
            return "Credit Card";
		return value;
	}

	public static int getFlagImage(String nationalityCode) {
        // Only the first two characters of the code pick the flag; a shorter code has none.
        if (nationalityCode.length() < 2)
            return 0;
        // getIdentifier returns 0 when no drawable has that name, the same result as a code
        // shorter than two characters. Example: "KOR" looks up a drawable named "ko".
        Context context = PortalApplication.getinstance().getApplicationContext();
        return context.getResources().getIdentifier(nationalityCode.substring(0, 2).toLowerCase(), "drawable", context.getPackageName());
	}

    //MARK: --- Match data
    public static Constants.RING_EVENT_TYPE getEventType(String value) {
        // Names are matched without regard to case; any unknown name maps to NONE instead of
        // failing.
        if(value.equalsIgnoreCase("NewMatch")) {
            return Constants.RING_EVENT_TYPE.NEW_MATCH;
        }
        else if(value.equalsIgnoreCase("RoundStart")) {
            return Constants.RING_EVENT_TYPE.ROUND_START;
        }
        else if(value.equalsIgnoreCase("RoundEnd")) {
            return Constants.RING_EVENT_TYPE.ROUND_END;
        }
        else if(value.equalsIgnoreCase("MatchStart")) {
            return Constants.RING_EVENT_TYPE.MATCH_START;
        }
        else if(value.equalsIgnoreCase("MatchEnd")) {
            return Constants.RING_EVENT_TYPE.MATCH_END;
        }
        else if(value.equalsIgnoreCase("RoundTime")) {
            return Constants.RING_EVENT_TYPE.ROUND_TIME;
        }
        else if(value.equalsIgnoreCase("Score")) {
            return Constants.RING_EVENT_TYPE.SCORE;
        }
        else if(value.equalsIgnoreCase("AdjustScore")) {
            return Constants.RING_EVENT_TYPE.ADJUST_SCORE;
        }
        else if(value.equalsIgnoreCase("Penalty")) {
            return Constants.RING_EVENT_TYPE.PENALTY;
        }
        else if(value.equalsIgnoreCase("AdjustPenalty")) {
            return Constants.RING_EVENT_TYPE.ADJUST_PENALTY;
        }
        else if(value.equalsIgnoreCase("Timeout")) {
            return Constants.RING_EVENT_TYPE.TIME_OUT;
        }
        else if(value.equalsIgnoreCase("AdjustTime")) {
            return Constants.RING_EVENT_TYPE.ADJUST_TIME;
        }
        else if(value.equalsIgnoreCase("Resume")) {
            return Constants.RING_EVENT_TYPE.RESUME;
        }
        else if(value.equalsIgnoreCase("Winner")) {
            return Constants.RING_EVENT_TYPE.WINNER;
        }

        return Constants.RING_EVENT_TYPE.NONE;
    }

    public static Constants.MATCH_SCORE_COLOR getScoreColor(String value) {
        // Only "Blue", in any case, gives BLUE; every other string gives RED.
        if(value.equalsIgnoreCase("Blue")) {
            return Constants.MATCH_SCORE_COLOR.BLUE;
        }
        else {
            return Constants.MATCH_SCORE_COLOR.RED;
        }
    }

    public static Constants.MATCH_COMPETITOR_GENDER getMatchGender(String value) {
        // Only "Male", in any case, gives MALE; every other string gives FEMALE.
        if(value.equalsIgnoreCase("Male")) {
            return Constants.MATCH_COMPETITOR_GENDER.MALE;
        }
        return Constants.MATCH_COMPETITOR_GENDER.FEMALE;
    }

    public static Constants.TCP_REQUEST_TYPE getRequestType(String value) {
        // Unknown request names default to EVENT, so only the three named control requests are
        // told apart.
        if(value.equalsIgnoreCase("HELLO")) {
            return Constants.TCP_REQUEST_TYPE.HELLO;
        }
        else if(value.equalsIgnoreCase("GOOD_BYE")) {
            return Constants.TCP_REQUEST_TYPE.GOOD_BYE;
        }
        else if(value.equalsIgnoreCase("MATCH_DETAIL_EVENTS")) {
            return Constants.TCP_REQUEST_TYPE.MATCH_DETAIL_EVENTS;
        }
        return Constants.TCP_REQUEST_TYPE.EVENT;
    }

    public static void updateMatchInfoWithMatchEvent(Match match, RingEvent ringEvent) {
        // Applies one ring event to the match's live state; currentEventType is set for every
        // event, while round, time and scores change only for the types in the switch. Types
        // without a case, such as NEW_MATCH, MATCH_START and MATCH_END, change only the event
        // type.
        match.currentEventType = ringEvent.type;
        switch (ringEvent.type) {
            case ROUND_END:
            case ROUND_START:
            {
                match.currentRound = ringEvent.matchEvent.roundId;
                match.currentRoundTime = ringEvent.matchEvent.roundTime;
                // Starting or ending an "OT" round, matched without regard to case, zeroes both
                // scores instead of keeping the previous totals.
                if(match.currentRound.equalsIgnoreCase("OT")) {
                    match.blueScore = 0;
                    match.redScore = 0;
                }
            }
                break;
            case SCORE:
            case ADJUST_SCORE:
            case PENALTY:
            case ADJUST_PENALTY:
            {
                match.currentRoundTime = ringEvent.matchEvent.roundTime;
                match.currentRound = ringEvent.matchEvent.roundId;
                match.blueScore = ringEvent.matchEvent.blueScore;
                match.redScore = ringEvent.matchEvent.redScore;
            }
                break;
            case TIME_OUT:
                match.currentRound = ringEvent.matchEvent.roundId;
                match.currentRoundTime = ringEvent.matchEvent.roundTime;
                break;
            case ROUND_TIME:
                match.currentRound = ringEvent.matchEvent.roundId;
                match.currentRoundTime = ringEvent.matchEvent.roundTime;
                break;
            case RESUME:
            {
                match.currentRoundTime = ringEvent.matchEvent.roundTime;
            }
                break;
            case ADJUST_TIME:
            {
                // Time adjustments carry the corrected values in newRound and newRoundTime rather
                // than roundId and roundTime.
                match.currentRound = ringEvent.matchEvent.newRound;
                match.currentRoundTime = ringEvent.matchEvent.newRoundTime;
            }
                break;
            case WINNER:
            {
                // The winner event sets the final scores and winner details but leaves round and
                // time as they were.
                match.blueScore = ringEvent.matchEvent.blueScore;
                match.redScore = ringEvent.matchEvent.redScore;

                match.winnerColor = ringEvent.matchEvent.winnerColor;
                match.winType = ringEvent.matchEvent.winType;
                match.winnerName = ringEvent.matchEvent.winnerName;
            }
            break;
        }
    }

    public static String getTimeString(int total_second) {
        // Formats seconds as minutes and two-digit seconds: 125 gives min 2, second 5 and "2:05";
        // 70 gives "1:10". Minutes are not capped, so 3600 gives "60:00".
        int min = total_second / 60;
        int second = total_second  - (min * 60);
        if(second >= 10) {
            return String.format("%d:%d", min, second);
        }
        else {
            return String.format("%d:0%d", min, second);
        }
    }

    public static String composeUploadMetadata(Match match, AppData.VideoInfo clip, String timeZone, String videoTitle) {
        // Builds the upload XML for one clip: an optional id, the escaped title, a readable
        // description, the match number, a fixed quality and a CDATA block holding a JSON-style
        // object with the title, a matchInfo object and an events object. Events come from the
        // clip's entry in the application's match video data, grouped under numeric keys, and each
        // event type is written by its own compose method.
        StringBuilder metadataBuilder = new StringBuilder();
        metadataBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        metadataBuilder.append("<video>");

        // The id is written only for a clip already uploaded with a non-empty video id, so a first
        // upload omits it.
        if(clip.isUploaded && clip.videoId != null && !clip.videoId.isEmpty()) {
            metadataBuilder.append("<id>"+ clip.videoId + "</id>");
        }

        metadataBuilder.append("<title>" + StringEscapeUtils.escapeXml(videoTitle) + "</title>");
        String description =  "Match " + match.matchNumber;

        // The date part is added only when both the match UTC string and a non-empty time zone are
        // present.
        if(match.utc != null && timeZone != null && !timeZone.equalsIgnoreCase("")) {
            description = description + " - " + Utils.utcStringToDateStringByTimezone(match.utc, timeZone, "yyyy-MM-dd");
        }
        // Example: match 12 with round "R2", displayedIndex 0 and duration 30 gives "Match 12 -
        // <date> / R2: Clip1 - 30s"; a null or empty round is shown as R1, and the clip number is
        // 1-based.
        description = description + " / " + ((clip.round != null && !clip.round.isEmpty()) ? clip.round : "R1") + ": Clip" + (clip.displayedIndex + 1) + " - " + clip.duration + "s";
        metadataBuilder.append("<description>" + description + "</description>");
        metadataBuilder.append("<matchNumber>" + match.matchNumber + "</matchNumber>");

        metadataBuilder.append("<quality>Low</quality>");
        metadataBuilder.append("<metaData>");

        metadataBuilder.append("<![CDATA[{");
        metadataBuilder.append("\"title\":\"" + StringEscapeUtils.escapeXml(videoTitle) + "\",");
        //metadata + match info;
        metadataBuilder.append("\"matchInfo\":{");
        metadataBuilder.append("\"currentRedScore\":" + clip.redScore + ",");
        metadataBuilder.append("\"roundTime\":\"" + clip.startRecordRoundTime + "\",");
        metadataBuilder.append("\"videoDuration\":\"" + clip.duration + "\",");
        metadataBuilder.append("\"redFlag\":\"" + match.redCompetitor.nationalityCode + "\",");
        metadataBuilder.append("\"startDate\":\"" + Utils.utcStringToDateStringByTimezone(match.utc, timeZone, "MM/dd/yyyy") + "\",");
        metadataBuilder.append("\"matchNumber\":\"" + match.matchNumber + "\",");
        metadataBuilder.append("\"weight\":\"" + match.weight + "\",");
        metadataBuilder.append("\"blueFlag\":\"" + match.blueCompetitor.nationalityCode + "\",");
        metadataBuilder.append("\"redName\":\"" + match.redCompetitor.name +"\",");
        // matchInfo writes gender as "M" or "F", whereas composeNewMatchEventMetadata writes the
        // enum value itself.
        if(match.gender == Constants.MATCH_COMPETITOR_GENDER.MALE) {
            metadataBuilder.append("\"gender\":\"M\",");
        }
        else {
            metadataBuilder.append("\"gender\":\"F\",");
        }
        metadataBuilder.append("\"blueName\":\"" + match.blueCompetitor.name + "\",");
        metadataBuilder.append("\"currentBlueScore\":" + clip.blueScore + ",");
        // Closes matchInfo; the trailing comma leads into the events field.
        metadataBuilder.append("\"currentRound\":\"" + clip.round + "\"},");

        metadataBuilder.append("\"events\":{");

        AppData appData = PortalApplication.getAppData();
        AppData.MatchVideoData matchVideoData = appData.getMatchVideoData(match);
        // With no video data for the match, events stays an empty object.
        if(matchVideoData != null) {
            Map<String, List<RingEvent>> matchVideoDataMap = matchVideoData.getVideoEventData(clip.filename);

            List<String> keyList = new ArrayList<String>(matchVideoDataMap.keySet());
            // Keys are compared as integers so "9" comes before "10", which plain string order
            // would reverse; parseInt throws on a key that is not a whole number.
            Collections.sort(keyList, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    int keyInt1 = Integer.parseInt(o1);
                    int keyInt2 = Integer.parseInt(o2);
                    if (keyInt1 > keyInt2) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });


            // Each key becomes a JSON array of its events, e.g. "3":[{...},{...}], followed by a
            // comma.
            for (int i = 0; i < keyList.size(); i++) {
                List<RingEvent> eventList = matchVideoDataMap.get(keyList.get(i));
                metadataBuilder.append("\"" + keyList.get(i) + "\":[");

                for (int j = 0; j < eventList.size(); j++) {
                    RingEvent ringEvent = eventList.get(j);
                    // Match end events are left out of the metadata
                    if (ringEvent.type == Constants.RING_EVENT_TYPE.MATCH_END) {
                        continue;
                    }
                    switch (ringEvent.type) {
                        case ADJUST_SCORE:
                        case SCORE:
                            metadataBuilder.append(composeScoreEventMetadata(ringEvent, timeZone));
                            break;
                        case ADJUST_PENALTY:
                        case PENALTY:
                            metadataBuilder.append(composePenaltyEventMetadata(ringEvent));
                            break;
                        case NEW_MATCH:
                            metadataBuilder.append(composeNewMatchEventMetadata(ringEvent));
                            break;
                        case ADJUST_TIME:
                            metadataBuilder.append(composeAdjustTimeEventMetadata(ringEvent));
                            break;
                        case WINNER:
                            metadataBuilder.append(composeWinnerEventMetadata(ringEvent));
                            break;
                        default:
                            metadataBuilder.append(composeNonScoreEventMetadata(ringEvent));
                            break;
                    }

                    if (j < eventList.size() - 1) {
                        metadataBuilder.append(",");
                    }
                }
                // A skipped MATCH_END at the end of the list leaves a trailing comma; it is dropped.
                if (metadataBuilder.charAt(metadataBuilder.length() - 1) == ',') {
                    metadataBuilder.deleteCharAt(metadataBuilder.length() - 1);
                }
                metadataBuilder.append("],");
            }

            // Drops the comma after the last closing bracket so the events object ends without
            // one; with no keys there is nothing to drop.
            if (keyList.size() > 0) {
                metadataBuilder.deleteCharAt(metadataBuilder.length() - 1);
            }
        }

        // Closes the events object and the outer object, then ends the CDATA section.
        metadataBuilder.append("}}]]>");
        metadataBuilder.append("</metaData>");
        metadataBuilder.append("</video>");
        return metadataBuilder.toString();
    }

    public static String composeNewMatchEventMetadata(RingEvent ringEvent) {
        // Every compose method returns the same shape, {"params":{...},"type":"Name"}, with the
        // type name also inside params. This one takes its fields from the match attached to the
        // event rather than from matchEvent.
        StringBuilder newMatchEventBuilder = new StringBuilder();
        newMatchEventBuilder.append("{\"params\":{\"type\":\"NewMatch\",");
        newMatchEventBuilder.append("\"matchNumber\":\"" + ringEvent.match.matchNumber + "\",");
        newMatchEventBuilder.append("\"weight\":\"" + ringEvent.match.weight + "\",");
        newMatchEventBuilder.append("\"blueFlag\":\"" + ringEvent.match.blueCompetitor.nationalityCode + "\",");
        newMatchEventBuilder.append("\"redFlag\":\"" + ringEvent.match.redCompetitor.nationalityCode + "\",");
        newMatchEventBuilder.append("\"redName\":\"" + ringEvent.match.redCompetitor.name +"\",");
        newMatchEventBuilder.append("\"gender\":\"" + ringEvent.match.gender + "\",");
        newMatchEventBuilder.append("\"blueName\":\"" + ringEvent.match.blueCompetitor.name + "\"},");
        newMatchEventBuilder.append("\"type\":\"" + "NewMatch" + "\"}");

        return newMatchEventBuilder.toString();
    }

    public static String composeNonScoreEventMetadata(RingEvent ringEvent) {
        // Types without a case below keep the enum's own toString name, e.g. ROUND_TIME; only the
        // five listed types get their mixed-case names.
        String eventName = ringEvent.type.toString();
        switch (ringEvent.type) {
            case MATCH_START:
                eventName = "MatchStart";
                break;
            case ROUND_START:
                eventName = "RoundStart";
                break;
            case ROUND_END:
                eventName = "RoundEnd";
                break;
            case TIME_OUT:
                eventName = "Timeout";
                break;
            case RESUME:
                eventName = "Resume";
            break;

        }

        StringBuilder nonScoreEventBuilder = new StringBuilder();
        nonScoreEventBuilder.append("{\"params\":{");
        nonScoreEventBuilder.append("\"type\":\"" + eventName + "\",");
        // A match start reports round R1 instead of reading roundId.
        if(ringEvent.type == Constants.RING_EVENT_TYPE.MATCH_START) {
            nonScoreEventBuilder.append("\"round\":\"R1\",");
        }
        else {
            nonScoreEventBuilder.append("\"round\":\""+ ringEvent.matchEvent.roundId + "\",");
        }

        nonScoreEventBuilder.append("\"roundTime\":\"" + ringEvent.matchEvent.roundTime + "\",");
        nonScoreEventBuilder.append("\"matchNumber\":\"" + ringEvent.matchEvent.matchNumber + "\"},");
        nonScoreEventBuilder.append("\"type\":\"" + eventName + "\"}");

        return nonScoreEventBuilder.toString();
    }

    public static String composeAdjustTimeEventMetadata(RingEvent ringEvent) {
        StringBuilder adjustTimeEventBuilder = new StringBuilder();
        adjustTimeEventBuilder.append("{\"params\":{\"type\":\"AdjustTime\",");

        // Uses the adjusted round and time, the same fields updateMatchInfoWithMatchEvent applies
        // for ADJUST_TIME.
        adjustTimeEventBuilder.append("\"round\":\"" + ringEvent.matchEvent.newRound + "\",");
        adjustTimeEventBuilder.append("\"roundTime\":\"" + ringEvent.matchEvent.newRoundTime + "\",");
        adjustTimeEventBuilder.append("\"matchNumber\":\"" + ringEvent.matchEvent.matchNumber + "\"},");

        adjustTimeEventBuilder.append("\"type\":\"" + "AdjustTime" + "\"}");

        return adjustTimeEventBuilder.toString();
    }

    public static String composeScoreEventMetadata(RingEvent ringEvent, String timeZone) {
        String eventName = (ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_SCORE) ? "AdjustScore" : "Score";

        StringBuilder scoreEventBuilder = new StringBuilder();
        scoreEventBuilder.append("{\"params\":{");
        scoreEventBuilder.append("\"type\":\"" + eventName + "\",");
        // Scores are written as bare numbers while points is quoted.
        scoreEventBuilder.append("\"blueScore\":" + ringEvent.matchEvent.blueScore + ",");
        scoreEventBuilder.append("\"round\":\"" + ringEvent.matchEvent.roundId + "\",");
        scoreEventBuilder.append("\"redScore\":" + ringEvent.matchEvent.redScore + ",");
        scoreEventBuilder.append("\"points\":\"" + ringEvent.matchEvent.points + "\",");
        // pointType and the event time, formatted in the given time zone, are written only for
        // SCORE; ADJUST_SCORE events omit both.
        if(ringEvent.type == Constants.RING_EVENT_TYPE.SCORE)
        {
            scoreEventBuilder.append("\"pointType\":\"" + ringEvent.matchEvent.pointType + "\","); //add pointType
            scoreEventBuilder.append("\"utc\":\"" + Utils.utcStringToDateStringByTimezone(ringEvent.matchEvent.utc, timeZone, "yyyy-MM-dd HH:mm:ss.S") + "\","); //add UTC String
        }
        scoreEventBuilder.append("\"roundTime\":\"" + ringEvent.matchEvent.roundTime + "\",");
        // Any color other than BLUE is written as "Red".
        scoreEventBuilder.append("\"color\":\"" + ((ringEvent.matchEvent.scoreColor == Constants.MATCH_SCORE_COLOR.BLUE) ? "Blue" : "Red") + "\",");
        scoreEventBuilder.append("\"matchNumber\":\"" + ringEvent.matchEvent.matchNumber + "\"},");
        scoreEventBuilder.append("\"type\":\"" + eventName + "\"}");

        return scoreEventBuilder.toString();
    }

    public static String composePenaltyEventMetadata(RingEvent ringEvent) {
        String eventName = (ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_PENALTY) ? "AdjustPenalty" : "Penalty";
        StringBuilder penaltyEventBuilder = new StringBuilder();
        penaltyEventBuilder.append("{\"params\":{");
        penaltyEventBuilder.append("\"type\":\"" + eventName + "\",");
        penaltyEventBuilder.append("\"blueScore\":" + ringEvent.matchEvent.blueScore + ",");
        penaltyEventBuilder.append("\"round\":\"" + ringEvent.matchEvent.roundId + "\",");
        penaltyEventBuilder.append("\"redScore\":" + ringEvent.matchEvent.redScore + ",");
        penaltyEventBuilder.append("\"points\":\"" + ringEvent.matchEvent.points + "\",");
        penaltyEventBuilder.append("\"penaltyType\":\"" + ringEvent.matchEvent.penaltyType + "\",");

        penaltyEventBuilder.append("\"roundTime\":\"" + ringEvent.matchEvent.roundTime + "\",");
        penaltyEventBuilder.append("\"color\":\"" + ((ringEvent.matchEvent.scoreColor == Constants.MATCH_SCORE_COLOR.BLUE) ? "Blue" : "Red") + "\",");

        // action appears only on ADJUST_PENALTY events.
        if(ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_PENALTY)
            penaltyEventBuilder.append("\"action\":\"" + ringEvent.matchEvent.action + "\",");

        penaltyEventBuilder.append("\"matchNumber\":\"" + ringEvent.matchEvent.matchNumber + "\"},");
        penaltyEventBuilder.append("\"type\":\"" + eventName + "\"}");

        return penaltyEventBuilder.toString();
    }

    public static String composeWinnerEventMetadata(RingEvent ringEvent) {
        StringBuilder winnerEventBuilder = new StringBuilder();
        winnerEventBuilder.append("{\"params\":{\"type\":\"Winner\",");
        // Here both scores are written as quoted strings, unlike the bare numbers in score and
        // penalty events.
        winnerEventBuilder.append("\"blueScore\":\"" + ringEvent.matchEvent.blueScore + "\",");
        winnerEventBuilder.append("\"redScore\":\"" + ringEvent.matchEvent.redScore + "\",");
        winnerEventBuilder.append("\"winType\":\"" + ringEvent.matchEvent.winType + "\",");
        winnerEventBuilder.append("\"winnerColor\":\"" + ringEvent.matchEvent.winnerColor + "\",");
        winnerEventBuilder.append("\"winnerName\":\"" + ringEvent.matchEvent.winnerName + "\",");
        winnerEventBuilder.append("\"matchNumber\":\"" + ringEvent.matchEvent.matchNumber + "\"},");

        winnerEventBuilder.append("\"type\":\"" + "Winner" + "\"}");

        return winnerEventBuilder.toString();
    }
}
