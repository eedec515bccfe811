/*
 * Builds XML requests for the portal's web API and turns the replies into APIResult objects. Each
 * public method formats its arguments into an argument fragment and places it in the envelope from
 * createRequestContent, which embeds the session token held by DataHelper. Most methods pass the
 * request to xmlRequestAndParse with an XMLHandler and return that handler's list or object, with
 * the status taken from the handler. The rest call Utils.requestData themselves and read the first
 * status element. authentication and registerTrueViewAccount store the token the server returns,
 * and every envelope built afterwards reads it, so one of them must succeed before data requests
 * can carry a valid token.
 */
package com.cyvetro.parentportal2.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.entities.ConfigParams;
import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.handlers.AccountHolderHandler;
import com.cyvetro.parentportal2.handlers.ActivityHandler;
import com.cyvetro.parentportal2.handlers.AgeRangeHandler;
import com.cyvetro.parentportal2.handlers.AwardHandler;
import com.cyvetro.parentportal2.handlers.BeltHandler;
import com.cyvetro.parentportal2.handlers.CalendarItemHandler;
import com.cyvetro.parentportal2.handlers.CheckInHandler;
import com.cyvetro.parentportal2.handlers.DailyEventHandler;
import com.cyvetro.parentportal2.handlers.InstructorHandler;
import com.cyvetro.parentportal2.handlers.MatchEventHandler;
import com.cyvetro.parentportal2.handlers.NoteHandler;
import com.cyvetro.parentportal2.handlers.SkillHandler;
import com.cyvetro.parentportal2.handlers.StudentAttendanceHandler;
import com.cyvetro.parentportal2.handlers.StudentAttendanceReportHandler;
import com.cyvetro.parentportal2.handlers.StudentAwardHandler;
import com.cyvetro.parentportal2.handlers.StudentPretestQualificationHandler;
import com.cyvetro.parentportal2.handlers.StudentProgressHandler;
import com.cyvetro.parentportal2.handlers.StudentTestHistoryHandler;
import com.cyvetro.parentportal2.handlers.StudioHandler;
import com.cyvetro.parentportal2.handlers.StudioParamsHandler;
import com.cyvetro.parentportal2.handlers.TestHandler;
import com.cyvetro.parentportal2.handlers.TickerHandler;
import com.cyvetro.parentportal2.handlers.TournamentHandler;
import com.cyvetro.parentportal2.handlers.UserHandler;
import com.cyvetro.parentportal2.handlers.XMLHandler;
import com.cyvetro.parentportal2.managers.PortalApplication;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Only static methods and no fields; the one piece of state shared between calls is the session
 * token kept by DataHelper.
 */
public class ServiceConsumer {

	/**
	 * The entryName is inserted without escaping, so it must be a plain command name; "login", for
	 * example, gives <head><entryName>login</entryName>...</head> followed by the fixed version
	 * elements.
	 */
	private static String buildRequestHeader(String entryName) {
		return "<head>"
				+ String.format("<entryName>%s</entryName>", entryName)
				+ "<version>1.0</version><client>1.0</client><clientVersion>1.0</clientVersion>"
				+ "</head>";
	}

	/**
	 * Returns a template, not a finished request: one %s is left inside arguments for the caller
	 * to fill with String.format. The token is read each time this runs, so a request built right
	 * after a login carries the newly stored token.
	 */
	private static String createRequestContent(String entryName) {
		return "<request>" + buildRequestHeader(entryName)
				+ "<body><arguments><token><string>"
				+ DataHelper.getTokenOnRef() + "</string></token>%s</arguments></body></request>";
	}
	
	//for TrueView module
	private static String createRequestContentWithoutToken(String entryName) {
		// Same template as createRequestContent but with no token element. Only
		// registerTrueViewAccount uses it, because that call receives a token rather than sending
		// one.
		return "<request>" + buildRequestHeader(entryName)
				+ "<body><arguments>%s</arguments></body></request>";
	}

	// escapes free text so it cannot change the structure of the request xml
	private static String escapeXml(String value) {
		// Null is passed through, and String.format then writes it into the request as the text
		// null.
		if (value == null) {
			return null;
		}
		// The & is replaced first so that the & inside the entities added by the next two
		// replacements is not escaped again; a<b&c becomes a&lt;b&amp;c. Quotes are left unchanged
		// because these values only go into element text, never into attributes.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Begin send request and parse response (response format follows xml).
	 * 
	 * @param handler
	 * @param urlAppend
	 *            url append base.
	 * @param pBodyString
	 */
	private static void xmlRequestAndParse(XMLHandler handler, String urlAppend,
			String pBodyString) {
		// Every Exception is caught below, so this method never throws to its caller; the outcome
		// is read from the handler's state afterwards.
		try {
			Logger.getAnonymousLogger().info(
					"trace - start executing web service : " + urlAppend);

			// Sends the full request to the urlAppend path and feeds the reply to the handler. A
			// false return means the reply was not parsed, and the handler keeps whatever state it
			// had before.
			boolean parsed = Utils.requestDataInputSource(pBodyString,
					urlAppend, handler);
			Logger.getAnonymousLogger().info(
					"trace - finish executing web service : " + urlAppend);
			// Failure is signalled by broadcast, not by a return value. The caller still builds
			// its result from the handler's possibly empty data, and any registered receiver can
			// show the 503 message.
			if (!parsed) {
				// request failed, we need to notify to all
				// activities by broadcast receiver
				Intent i = new Intent();
				i.putExtra("code", "503");
				i.putExtra("message", "Service Temporarily Unavailable");
				i.setAction("com.cyvetro.parentportal.serverNotFound");

				// Uses the application context so the broadcast does not depend on which caller's
				// context is still alive.
				PortalApplication.getinstance().getApplicationContext()
						.sendBroadcast(i);
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			// Flags the handler so a missing host or network can be told apart from an API error.
			// Other exceptions are only printed and leave the handler unchanged.
			handler.markAsUnknownHostException();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after success and after any caught exception, since both catch blocks fall through
		// to this point.
		Logger.getAnonymousLogger().info(
				"trace - finish loading data from web service : " + urlAppend);
	}

	/**
	 * The code becomes 200 only when the status is 200 and a token element is present. On every
	 * other path the code stays as a new APIResult has it, and the result object is null.
	 */
	public static APIResult authentication(String username, String password) {
		APIResult result = new APIResult();
		String body = "<username><string>%s</string></username><password><string>%s</string></password>";
		// Credentials are escaped so that &, < or > in a password cannot break the request XML.
		body = String.format(body, escapeXml(username), escapeXml(password));
		// Built with createRequestContent, so the login request also carries whatever token is
		// stored at this moment, including one from an earlier session.
		String requestContent = String.format(
				createRequestContent("login"), body);

		User user = null;

		Document xmlDoc = null;
		try {
			// Called directly rather than through a handler, so a failed login sends no
			// serverNotFound broadcast. Any exception leaves xmlDoc null, which skips all parsing.
			xmlDoc = Utils.requestData(requestContent,
					"/api/Authen");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (xmlDoc != null) {
			// parse xml
			NodeList statusNodes = xmlDoc.getElementsByTagName("status");
			if (statusNodes != null && statusNodes.getLength() > 0) {
				Node node = statusNodes.item(0);
				// Only the first status element and its status attribute are read; the code is
				// compared as text.
				String code = node.getAttributes().getNamedItem("status")
						.getNodeValue();
				if (code.equalsIgnoreCase("200")) {
					// successful
					// continue retrieve data request
					NodeList nodes = xmlDoc.getElementsByTagName("token");
					if (nodes != null && nodes.getLength() > 0) {
						result.setCode("200");
						// set token for ref
						String token = nodes.item(0).getTextContent();
						// Stored before the user fields are parsed. From here on, every envelope
						// from createRequestContent includes this token.
						DataHelper.setTokenOnRef(token);
						user = new User();

						// getElementsByTagName searches the whole reply and the first match wins.
						// A missing tag leaves that User field as new User() set it.
						nodes = xmlDoc.getElementsByTagName("userId");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setUserId(value);
						}

						nodes = xmlDoc.getElementsByTagName("username");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setUsername(value);
						}

						nodes = xmlDoc.getElementsByTagName("studioId");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setStudioId(value);
						}
						
						nodes = xmlDoc.getElementsByTagName("accountHolderId");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setAccountHolderId(value);
						}
						
						nodes = xmlDoc.getElementsByTagName("active");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							// parseBoolean gives true only for "true" in any letter case; an empty
							// element or any other text gives false.
							user.setIsActive(Boolean.parseBoolean(value));
						}
						
						nodes = xmlDoc.getElementsByTagName("isTrueView");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setIsTrueView(Boolean.parseBoolean(value));
						}
						
						nodes = xmlDoc.getElementsByTagName("isParent");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setIsParent(Boolean.parseBoolean(value));
						}
					}
				}
			}
		}

		// The user stays null on every failure path, so callers can check the result object for
		// null as well as the code.
		result.setResultObject(user);

		return result;
	}

	/**
	 * Copies the handler's error state into a new APIResult; callers set the result object
	 * afterwards. The code is 200 whenever isError is false, even if the handler collected
	 * nothing.
	 */
	private static APIResult getAPIResultFromHandler(XMLHandler handler) {
		APIResult result = new APIResult();
		// parse handler
		if (handler.isError()) {
			// there is an error
			// send result with error message;
			result.setCode(handler.getStatusCode());
			result.setMessage(handler.getErrorMessage());
			result.setErrorCode(handler.getErrorCode());
		} else {
			// there is no error, so it's OK
			result.setCode("200");
		}
		return result;
	}
	
	/**
	 * Get all calendar items of specified studio within time range.
	 * @param studioId
	 * @param from
	 * @param to
	 */
	public static APIResult getScheduleAndCalendarItems(String studioId, String from, String to) {

		// IDs and dates are inserted as given, without escaping. The date text must already be in
		// the form the server expects.
		String body = "<studioId><int>%s</int></studioId><from><date>%s</date></from><to><date>%s</date></to>";
		body = String.format(body, studioId, from, to);
		
		// Formatting happens in two steps: the body first, then the template. The body goes in as
		// an argument, so a % inside it is copied literally and not read as a format specifier.
		String requestContent = String.format(
				createRequestContent("getScheduleAndCalendarItems"), body);

		CalendarItemHandler handler = new CalendarItemHandler();
		// The handler is filled during this call, which is why getCalendarList is read only after
		// it returns.
		ServiceConsumer.xmlRequestAndParse(handler,
				"/api/Schedule", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getCalendarList());

		return result;
	}
	
	/**
	 * Get attendance history of the given students of specified studio within time range.
	 * @param studioId
	 * @param from
	 * @param to
	 * @param studentIds comma separated student ids
	 */
	public static APIResult getAttendanceScheduleAndCalendarItems(String studioId, String from, String to, String studentIds) {

		// The tags here are fromDate and toDate, unlike the from and to tags used by
		// getScheduleAndCalendarItems.
		String body = "<studioId><int>%s</int></studioId><fromDate><date>%s</date></fromDate><toDate><date>%s</date></toDate>";
		body = String.format(body, studioId, from, to);
		
		// "12,34" becomes <int>12</int><int>34</int>. Spaces around the commas are kept, and an
		// empty string gives one empty int element.
		String[] ids = studentIds.split(",");
		
		String stdids = "";
		
		for(String s : ids){
			stdids += "<int>"+s+"</int>";
		}
		
		// Appended after String.format has filled the date fields, so the id list is never run
		// through the body's format.
		body += "<studentIds><int-array>"+stdids+"</int-array></studentIds>";
		
		String requestContent = String.format(
				createRequestContent("getStudentAttendanceHistory"), body);

		CalendarItemHandler handler = new CalendarItemHandler();
		// Posts to /api/Calendar instead of /api/Schedule but reuses the calendar item handler, so
		// the result has the same list type as the schedule calls.
		ServiceConsumer.xmlRequestAndParse(handler,
				"/api/Calendar", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getCalendarList());

		return result;
	}
	
	/**
	 * Queries by account holder and a begin/end date range rather than a single from/to range, and
	 * returns the same calendar list type.
	 */
	public static APIResult getScheduleAndCalendarItemsForAccountHolder(String studioId, String accountHolderId, String beginDate, String endDate) {

		String body = "<studioId><int>%s</int></studioId><accountHolderId><int>%s</int></accountHolderId><beginDate><date>%s</date></beginDate><endDate><date>%s</date></endDate>";
		body = String.format(body, studioId, accountHolderId, beginDate, endDate);
		
		String requestContent = String.format(
				createRequestContent("getScheduleAndCalendarItemsForAccountHolder"), body);

		CalendarItemHandler handler = new CalendarItemHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Schedule", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getCalendarList());

		return result;
	}
	
	/**
	 * Get all belts in specified studio identity by studioId.
	 */
	public static APIResult getAllBelts(String studioId) {

		// This is the pattern most methods below follow: one id in a typed element, a command
		// name, an endpoint, and a handler whose parsed data becomes the result object.
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
		
		String requestContent = String.format(
				createRequestContent("getAllBelts"), body);

		BeltHandler handler = new BeltHandler();
		// Belts, age ranges, awards, skills, requirements, studio parameters and single studios
		// all go to /api/Config and differ only in command name and handler.
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Config", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getBeltList());

		return result;
	}
	
	public static APIResult getAllAgeRanges(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
				
		// The command name is getAllAgeRanges; the result is the handler's age range list.
		String requestContent = String.format(createRequestContent("getAllAgeRanges"), body);
		AgeRangeHandler handler = new AgeRangeHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Config", requestContent);
		
		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getAgeRangeList());
		
		return result;
	}

	/**
	 * Get all activities in specified studio identity by studioId.
	 */
	public static APIResult getAllActivities(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
		
		// The command sent is getActivities, which differs from this method's name, and it goes to
		// /api/Activity.
		String requestContent = String.format(
				createRequestContent("getActivities"), body);

		ActivityHandler handler = new ActivityHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Activity", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getActivityList());

		return result;
	}
	
	public static APIResult getAllInstructors(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
				
		String requestContent = String.format(createRequestContent("getAllInstructors"), body);
		InstructorHandler handler = new InstructorHandler();
		// Instructors are fetched from /api/User, not /api/Config.
		ServiceConsumer.xmlRequestAndParse(handler, "/api/User", requestContent);
		
		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getInstructorList());
		
		return result;
	}

	public static APIResult getAllAwards(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
		
		String requestContent = String.format(
				createRequestContent("getAllAwards"), body);

		AwardHandler handler = new AwardHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Config", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getAwardList());

		return result;
	}

	public static APIResult getAllSkills(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
		
		String requestContent = String.format(
				createRequestContent("getAllSkills"), body);

		SkillHandler handler = new SkillHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Config", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getSkillList());

		return result;
	}
	
	/**
	 * Asks for requirements but parses them with SkillHandler, so callers receive the same list
	 * type as getAllSkills.
	 */
	public static APIResult getAllRequirements(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
		
		String requestContent = String.format(
				createRequestContent("getAllRequirements"), body);

		SkillHandler handler = new SkillHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Config", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getSkillList());

		return result;
	}
	
	public static APIResult getAllTests(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
				
		String requestContent = String.format(createRequestContent("getAllTests"), body);
		TestHandler handler = new TestHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Test", requestContent);
		
		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getTestList());
		
		return result;
	}
	
	public static APIResult getAllStudioParams(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
				
		// The server command is getAllStudioParameters; the result is the single object from
		// getStudioParams, not a list.
		String requestContent = String.format(createRequestContent("getAllStudioParameters"), body);
		StudioParamsHandler handler = new StudioParamsHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Config", requestContent);
		
		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getStudioParams());
		
		return result;
	}
	
	public static APIResult getStudioById(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
				
		String requestContent = String.format(createRequestContent("getStudioById"), body);
		// StudioHandler is left in its default mode here, so getStudio holds the one studio.
		// getStudioByRange switches it to list mode instead.
		StudioHandler handler = new StudioHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Config", requestContent);
		
		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getStudio());
		
		return result;
	}
	
	public static APIResult getAccountHolderById(String accountHolderId){
		String body = "<accountHolderId><int>%s</int></accountHolderId>";
		body = String.format(body, accountHolderId);
		
		String requestContent = String.format(createRequestContent("getAccountHolderById"), body);
		// Reads one account holder through its own handler at /api/User.
		AccountHolderHandler handler = new AccountHolderHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/User", requestContent);
		
		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getAccountHolder());
		
		return result;
	}

	public static APIResult getAllStudentProgresses(String studioId) {
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);
				
		// Server command getAllStudentsAndProgresses returns every student of the studio with
		// their progress; getStudentProgressesByIds narrows this to the given ids.
		String requestContent = String.format(createRequestContent("getAllStudentsAndProgresses"), body);
		StudentProgressHandler handler = new StudentProgressHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/User", requestContent);
		
		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getStudentProgressList());
		
		return result;
	}
	
	public static APIResult getStudentProgressesByIds(String studentIds) {
		// The comma-separated ids are split and wrapped the same way as in the attendance call;
		// "5" alone gives a one-element int-array.
		String[] ids = studentIds.split(",");
		
		String stdids = "";
		
		for(String s : ids){
			stdids += "<int>"+s+"</int>";
		}
		
		
		String body = "<studentIds><int-array>"+stdids+"</int-array></studentIds>";
		
		String requestContent = String.format(createRequestContent("getStudentProgresses"), body);
		StudentProgressHandler handler = new StudentProgressHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/User", requestContent);
		
		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getStudentProgressList());
		
		return result;
	}
	
	/**
	 * Caches an image on storage and broadcasts only when a new file has been downloaded; errors
	 * are not reported to the caller.
	 */
	public static void downloadImage(Context context, String id, String path, String type) {
		
		// With type "student" and id "5", the file is <cacheDir>/student/images/5.jpg; the type
		// keeps images of different kinds apart.
		String file = Utils.cacheDirPath() + "/"+type+"/images/" + id + ".jpg";

		// An image already cached returns at once with no broadcast, so receivers hear only about
		// newly downloaded files.
		if (Utils.isFileExistsInSD(file)) {
			return;
		} else {
			// The given path is relative and gets the image server domain in front of it.
			path = ConfigParams.getImageServerDomain() + path;
			// The download writes into the same folder and file name that were checked above, so
			// the next call finds the file and skips the download.
			if (!Utils.downloadImage(path, Utils.cacheDirPath()
					+ "/"+type+"/images/", id + ".jpg")) {
				// failed to download image
				// do nothing
				return;
			}

		}

		// send broadcast message to notify that image is downloaded.
		Intent i = new Intent();
		i.setAction("com.cyvetro.parentportal.imageDownloaded");
		Bundle b = new Bundle();
		// The extra is keyed by type with the id as its value, so a receiver looks up the key for
		// the kind of image it shows.
		b.putString(type, id);
		i.putExtras(b);

		// Uses the caller's context, unlike the 503 broadcast, which uses the application context.
		context.sendBroadcast(i);

	}
	
	//update user's information
	private static String createUserInformationForUpdate(User user){
		
		// All eleven fields are sent as strings, including studioId, and are shared by
		// updateParent and updateStudent.
		String userFields = "<studioId><string>%s</string></studioId><firstName><string>%s</string></firstName>"
				+ "<lastName><string>%s</string></lastName><sex><string>%s</string></sex><address><string>%s</string></address>"
				+ "<address2><string>%s</string></address2><city><string>%s</string></city><state><string>%s</string></state>"
				+ "<zipCode><string>%s</string></zipCode>"
				+ "<phone><string>%s</string></phone><email><string>%s</string></email>";
		
		
		// Every value is escaped. A null getter value passes through escapeXml and appears in the
		// request as the text null.
		userFields = String.format(userFields, escapeXml(user.getStudioId()),
				escapeXml(user.getFirstName()), escapeXml(user.getLastName()),
				escapeXml(user.getSex()),
				escapeXml(user.getAddress()), escapeXml(user.getAddress2()), escapeXml(user.getCity()),
				escapeXml(user.getState()), escapeXml(user.getZip()), escapeXml(user.getPhone()),
				escapeXml(user.getEmail()));
		
		return userFields;
	}
	
	public static APIResult updateParent(User user) {
		APIResult result = new APIResult();
		
		// Starts from the shared user fields; the parent id and child list are appended as plain
		// text.
		String body = createUserInformationForUpdate(user);
		
		
		// User and child ids are inserted unescaped as int values.
		body += "<parentId><int>" + user.getUserId()
				+ "</int></parentId><childIds><int-array>";
		
		String ids = "";
		// Each child id becomes an <int> element; an empty list gives an empty int-array.
		for(String s : user.getChildren()){
			ids += "<int>"+s+"</int>";
		}
		
		body += ids + "</int-array></childIds>";

		String requestContent = String.format(
				createRequestContent("editParent"), body);

		Document xmlDoc = null;
		try {
			// Called directly, so a failed update sends no serverNotFound broadcast, and with no
			// reply the result keeps its default code and message.
			xmlDoc = Utils.requestData(requestContent,
					"/api/User");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (xmlDoc != null) {
			// parse xml
			NodeList statusNodes = xmlDoc.getElementsByTagName("status");
			if (statusNodes != null && statusNodes.getLength() > 0) {
				Node node = statusNodes.item(0);
				String code = node.getAttributes().getNamedItem("status")
						.getNodeValue();
				// The server's status code and message attributes are copied unchanged, whether
				// they report success or failure.
				String message = node.getAttributes().getNamedItem("message")
						.getNodeValue();
				result.setCode(code);
				result.setMessage(message);
			}
			
			
		}

		return result;
	}

	public static APIResult updateStudent(User user) {
		APIResult result = new APIResult();
		
		String body = createUserInformationForUpdate(user);
		
		
		// Birthday is converted with dateToStringWithTimezone, while beltId is inserted as given.
		body += "<studentId><int>" + user.getUserId() + "</int></studentId><beltId><int>" + user.getBeltId()
				+ "</int></beltId><birthday><date>" + Utils.dateToStringWithTimezone(user.getBirthday())
				+ "</date></birthday>";
		
		// Null, "" and "-1" all count as no selection and are sent as <null/>. "7" is sent as
		// <int>7</int>; "-1" becomes <null/>.
		if (user.getUniformSizeId() != null
				&& !user.getUniformSizeId().equals("")	&& !user.getUniformSizeId().equals("-1")) {
			body += "<uniformSizeId><int>" + user.getUniformSizeId() + "</int></uniformSizeId>";
		} else {
			body += "<uniformSizeId><null/></uniformSizeId>";
		}
		
		// Belt size follows the same rule as uniform size.
		if (user.getBeltSizeId() != null
				&& !user.getBeltSizeId().equals("") && !user.getBeltSizeId().equals("-1")) {
			body += "<beltSizeId><int>" + user.getBeltSizeId() + "</int></beltSizeId>";
		} else {
			body += "<beltSizeId><null/></beltSizeId>";
		}
		

		// The template has one %s, so String.format ignores the extra "" argument.
		String requestContent = String.format(
				createRequestContent("editStudent"), body, "");

		Document xmlDoc = null;
		try {
			xmlDoc = Utils.requestData(requestContent,
					"/api/User");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (xmlDoc != null) {
			// parse xml
			NodeList statusNodes = xmlDoc.getElementsByTagName("status");
			if (statusNodes != null && statusNodes.getLength() > 0) {
				Node node = statusNodes.item(0);
				String code = node.getAttributes().getNamedItem("status")
						.getNodeValue();
				String message = node.getAttributes().getNamedItem("message")
						.getNodeValue();
				result.setCode(code);
				result.setMessage(message);
			}
			
			
		}

		return result;
	}
	
	/**
	 * Picks both the tag and the command from the user's parent flag: parents use getParentById
	 * with parentId, and all others use getById with userId.
	 */
	public static APIResult getUserInformation(User user) {

		String body = "<userId><int>%s</int></userId>";
		String command = "getById";
		if(user.getIsParent()){
			body = "<parentId><int>%s</int></parentId>";
			command = "getParentById";
		}
		
		// The same user id fills whichever of the two tags was chosen above.
		body = String.format(body, user.getUserId());
		
		String requestContent = String.format(
				createRequestContent(command), body);

		UserHandler handler = new UserHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/User", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getUser());

		return result;
	}
	
	public static APIResult getUserByEmail(String email) {

		String body = "<email><string>%s</string></email>";
		
		// The email is escaped because, unlike the numeric ids, it is free text.
		body = String.format(body, escapeXml(email));
		
		String requestContent = String.format(
				createRequestContent("getByEmail"), body);

		UserHandler handler = new UserHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/User", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getUser());

		return result;
	}

	public static APIResult getStudentNotes(String id) {

		String body = "<studentId><int>%s</int></studentId>";
		// The id is sent as a student id to getStudentNotes, and the result is the handler's note
		// list.
		body = String.format(body, id);

		String requestContent = String.format(
				createRequestContent("getStudentNotes"), body);

		NoteHandler handler = new NoteHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/User", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getNoteList());

		return result;
	}
	
	public static APIResult getStudentAwards(String studentId) {

		String body = "<studentId><int>%s</int></studentId>";
		body = String.format(body, studentId);

		String requestContent = String.format(
				createRequestContent("getStudentAwards"), body);

		// Awards earned by one student are parsed by StudentAwardHandler, not by the studio-wide
		// AwardHandler.
		StudentAwardHandler handler = new StudentAwardHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/User", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getStudentAwardList());

		return result;
	}
	
	public static APIResult getStudentAttendanceReport(String studentId, String beginDate, String endDate) {

		String body = "<studentId><int>%s</int></studentId><beginDate><date>%s</date></beginDate><endDate><date>%s</date></endDate>";
		body = String.format(body, studentId, beginDate, endDate);

		String requestContent = String.format(
				createRequestContent("getStudentAttendanceReport"), body);

		StudentAttendanceReportHandler handler = new StudentAttendanceReportHandler();
		// This report goes to /api/Report; the begin and end dates are passed through as given.
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Report", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getAttendanceReportList());

		return result;
	}
	
	public static APIResult getStudentAttendanceOnCalenderItem(String id) {

		String body = "<calendarItemId><int>%s</int></calendarItemId><tardy><boolean>%s</boolean></tardy><instructor><boolean>%s</boolean></instructor><admin><boolean>%s</boolean></admin><trusted><boolean>%s</boolean></trusted>";
		// The four flags are always sent as false, so only the calendar item id varies between
		// calls.
		body = String.format(body, id, "false", "false", "false", "false");

		String requestContent = String.format(
				createRequestContent("getAttendance"), body);

		StudentAttendanceHandler handler = new StudentAttendanceHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Calendar", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		// The result is the handler's public attendance list.
		result.setResultObject(handler.getPublicAttendances());

		return result;
	}
	
	public static APIResult getStudentsTestHistoryList(String studentsId) {

		// Splits the comma-separated ids like the attendance call. This sends getTestResults for
		// several students, while getStudentTestHistory sends getAllTestResults for one.
		String[] ids = studentsId.split(",");
		String value = "";
		for(String s : ids){
			value += "<int>"+s+"</int>";
		}
		
		String body = "<studentIds><int-array>%s</int-array></studentIds>";
		body = String.format(body, value);

		String requestContent = String.format(
				createRequestContent("getTestResults"), body);

		StudentTestHistoryHandler handler = new StudentTestHistoryHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Test", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getTestHistoryList());

		return result;
	}
	
	public static APIResult getStudentTestHistory(String studentId) {

		// Single-student variant; both variants return the same test history list type.
		String body = "<studentId><int>%s</int></studentId>";
		body = String.format(body, studentId);

		String requestContent = String.format(
				createRequestContent("getAllTestResults"), body);

		StudentTestHistoryHandler handler = new StudentTestHistoryHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Test", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getTestHistoryList());

		return result;
	}

	public static APIResult getDailyEvents(String studioId, String from, String to) {

		String body = "<studioId><int>%s</int></studioId><from><date>%s</date></from><to><date>%s</date></to>";
		body = String.format(body, studioId, from, to);
		
		// The command is getDailyEvents2 at /api/DailyActivity.
		String requestContent = String.format(
				createRequestContent("getDailyEvents2"), body);

		DailyEventHandler handler = new DailyEventHandler();
		ServiceConsumer.xmlRequestAndParse(handler,
				"/api/DailyActivity", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getDailyEventList());

		return result;
	}
	
	public static APIResult checkIn(String calendarItemId, String studentsID, String isOnSite, String isVirtual){
		
		// The tardy, instructor, admin and trusted flags are always false. isOnSite and isVirtual
		// are inserted as text into boolean elements, so callers pass "true" or "false".
		String body = "<calendarItemId><int>%s</int></calendarItemId><studentId><int>%s</int></studentId><tardy><boolean>%s</boolean></tardy><instructor><boolean>%s</boolean></instructor><admin><boolean>%s</boolean></admin><trusted><boolean>%s</boolean></trusted><isOnsite><boolean>%s</boolean></isOnsite><isVirtual><boolean>%s</boolean></isVirtual>";
		body = String.format(body, calendarItemId, studentsID, "false", "false", "false", "false", isOnSite, isVirtual);

		String requestContent = String.format(
				createRequestContent("takeRemoteAttendance"), body);

		CheckInHandler handler = new CheckInHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Calendar", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		// The result object is whatever CheckInHandler parsed from the takeRemoteAttendance reply.
		result.setResultObject(handler.getResult());

		return result;
	}
	
	public static APIResult getStudentPretestQualifications(String studentId) {

		// The target belt list is always sent empty; only the student id varies.
		String body = "<studentId><int>%s</int></studentId><targetBeltIds><int-array></int-array></targetBeltIds>";
		body = String.format(body, studentId);
		
		String requestContent = String.format(
				createRequestContent("getQualifications"), body);

		StudentPretestQualificationHandler handler = new StudentPretestQualificationHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Test", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getPretestQualificationList());

		return result;
	}
	
	public static APIResult getStudioByRange(String studioCount, String minLat, String maxLat, String minLon, String maxLon) {

		// The studio count is sent as an int; the latitude and longitude bounds are sent as
		// strings, as given.
		String body = "<studioCount><int>%s</int></studioCount><minLat><string>%s</string></minLat><maxLat><string>%s</string></maxLat><minLon><string>%s</string></minLon><maxLon><string>%s</string></maxLon>";
		body = String.format(body, studioCount, minLat, maxLat, minLon, maxLon);
		
		String requestContent = String.format(createRequestContent("getListStudioWithinRange"), body);

		StudioHandler handler = new StudioHandler();
		// List mode is set before the request so the handler collects every studio into
		// getStudioList rather than one into getStudio.
		handler.setIsGettingList(true);
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Config", requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getStudioList());

		return result;
	}
	
	public static APIResult resetPassword(String username) {
		APIResult result = new APIResult();
		
		String body = "<username><string>%s</string></username><email><string>%s</string></email>";
		// The single input fills both username and email, so the server can match either.
		body = String.format(body, escapeXml(username), escapeXml(username));
		String requestContent = String.format(createRequestContent("requestResetPassword") , body);
		
		Document xmlDoc = null;
		try {
			xmlDoc = Utils.requestData(requestContent,
					"/api/Authen");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Preset to 503 so that no reply, no status element, or any status other than 200 all
		// report 503; only a 200 status changes it.
		result.setCode("503");
		if (xmlDoc != null) {
			// parse xml
			NodeList statusNodes = xmlDoc.getElementsByTagName("status");
			if (statusNodes != null && statusNodes.getLength() > 0) {
				Node node = statusNodes.item(0);
				String code = node.getAttributes().getNamedItem("status")
						.getNodeValue();
				if (code.equalsIgnoreCase("200")) {
					result.setCode("200");
				}
			}
		}
		
		return result;
	}
	
	// TICKER MESSAGE
	/**
	 * Get all tickers by Studio Id
	 */

	public static APIResult getAllTickerMessage(String studioId) {
		// Ticker messages come from /api/School.
		String body = "<studioId><int>%s</int></studioId>";
		body = String.format(body, studioId);

		String requestContent = String.format(
				createRequestContent("getAllTickerMessages"),
				body);

		TickerHandler handler = new TickerHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/School",
				requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getTickerMessageList());

		return result;
	}
	
	public static APIResult getAllTournaments() {
		// Formatting "%s" with "" leaves an empty body, so the arguments hold only the token.
		String body = "%s";
		body = String.format(body, "");
				
		String requestContent = String.format(createRequestContent("getTournaments"), body);
		TournamentHandler handler = new TournamentHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Tournament", requestContent);
		
		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getTournamentList());
		
		return result;
	}
	
	public static APIResult getTournamentDetail(String eventId) {
		String body = "<tournamentId><int>%s</int></tournamentId>";
		body = String.format(body, eventId);
		
		String requestContent = String.format(createRequestContent("getTournamentDetail"), body);

		TournamentHandler handler = new TournamentHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Tournament",
				requestContent);

		APIResult result = ServiceConsumer
				.getAPIResultFromHandler(handler);
		// The detail comes back through the same tournament list getter as getAllTournaments, so
		// callers read it from a list.
		result.setResultObject(handler.getTournamentList());

		return result;
	}
	
	public static APIResult getMatchEvents(String tournamentId, String matchNumber) {
		String body = "<tournamentId><int>%s</int></tournamentId><matchNumber><string>%s</string></matchNumber>";
		body = String.format(body, tournamentId, matchNumber);
		
		// The command is getAllEvents, filtered by tournament and match number; the result is the
		// handler's ring event list.
		String requestContent = String.format(createRequestContent("getAllEvents"), body);

		MatchEventHandler handler = new MatchEventHandler();
		ServiceConsumer.xmlRequestAndParse(handler, "/api/Tournament",
				requestContent);

		APIResult result = ServiceConsumer.getAPIResultFromHandler(handler);
		result.setResultObject(handler.getRingEventList());

		return result;
	}
	
	public static APIResult registerTrueViewAccount(String username, String password) {
		APIResult result = new APIResult();
		String body = "<username><string>%s</string></username><password><string>%s</string></password>";
		body = String.format(body, escapeXml(username), escapeXml(password));
		// The only request built without a token, since this call creates the account and receives
		// its token in the reply.
		String requestContent = String.format(
				createRequestContentWithoutToken("createTrueViewAccount"), body);

		User user = null;

		Document xmlDoc = null;
		try {
			xmlDoc = Utils.requestData(requestContent,
					"/api/User");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		if (xmlDoc != null) {
			// parse xml
			NodeList statusNodes = xmlDoc.getElementsByTagName("status");
			if (statusNodes != null && statusNodes.getLength() > 0) {
				Node node = statusNodes.item(0);
				String code = node.getAttributes().getNamedItem("status")
						.getNodeValue();
				if (code.equalsIgnoreCase("200")) {
					// successful
					// continue retrieve data request
					NodeList nodes = xmlDoc.getElementsByTagName("token");
					if (nodes != null && nodes.getLength() > 0) {
						result.setCode("200");
						// set token for ref
						String token = nodes.item(0).getTextContent();
						// As in authentication, the returned token is stored, so the requests that
						// follow are sent as the new account.
						DataHelper.setTokenOnRef(token);
						user = new User();

						nodes = xmlDoc.getElementsByTagName("userId");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setUserId(value);
						}

						nodes = xmlDoc.getElementsByTagName("username");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setUsername(value);
						}

						nodes = xmlDoc.getElementsByTagName("studioId");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setStudioId(value);
						}
						
						nodes = xmlDoc.getElementsByTagName("accountHolderId");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setAccountHolderId(value);
						}
						
						// Fewer fields are parsed than in authentication: isTrueView and isParent
						// are not read and stay as new User() set them.
						nodes = xmlDoc.getElementsByTagName("active");
						if (nodes != null && nodes.getLength() > 0) {
							String value = nodes.item(0).getTextContent();
							user.setIsActive(Boolean.parseBoolean(value));
						}
						
					}
				}
			}
		}

		result.setResultObject(user);

		return result;
	}
	
	public static APIResult updateTrueViewAccount(String userId, String currentPassword, String newPassword) {
		APIResult result = new APIResult();
		
		String body = "<userId><int>%s</int></userId><currentPassword><string>%s</string></currentPassword><newPassword><string>%s</string></newPassword>";
		// The user id is inserted unescaped; both passwords are escaped.
		body = String.format(body, userId, escapeXml(currentPassword), escapeXml(newPassword));
				

		String requestContent = String.format(
				createRequestContent("updateTrueViewAccount"), body);
		
		Document xmlDoc = null;
		try {
			// Unlike registerTrueViewAccount, this request carries the stored token in its
			// envelope.
			xmlDoc = Utils.requestData(requestContent,
					"/api/User");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (xmlDoc != null) {
			// parse xml
			NodeList statusNodes = xmlDoc.getElementsByTagName("status");
			if (statusNodes != null && statusNodes.getLength() > 0) {
				Node node = statusNodes.item(0);
				String code = node.getAttributes().getNamedItem("status")
						.getNodeValue();
				String message = node.getAttributes().getNamedItem("message")
						.getNodeValue();
				result.setCode(code);
				result.setMessage(message);
			}
			
			
		}

		return result;
	}
	
	public static APIResult shareVideoByEmail(List<String> videoIds, List<String> emails) {
		APIResult result = new APIResult();
		
		// Builds one shareMessage of type email with a videoIds list and a contacts list; empty
		// lists give empty elements.
		String body = "<shareMessage><message><type>email</type>";
		body += "<videoIds>";
		for (Iterator<String> iterator = videoIds.iterator(); iterator.hasNext();) {
			String videoId = iterator.next();
			// Video ids are inserted unescaped as int elements.
			body += "<int>"+videoId+"</int>";
		}
		body += "</videoIds>";
		
		body += "<contacts>";
		for (Iterator<String> iterator = emails.iterator(); iterator.hasNext();) {
			String email = iterator.next();
			// Each address is escaped because it is free text.
			body += "<string>"+escapeXml(email)+"</string>";
		}
		body += "</contacts>";
		
		body += "</message></shareMessage>";

		String requestContent = String.format(
				createRequestContent("shareVideo"), body);
		
		Document xmlDoc = null;
		try {
			// Video sharing is posted to /api/Tournament with the shareVideo command, the same as
			// the Facebook variant.
			xmlDoc = Utils.requestData(requestContent,
					"/api/Tournament");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (xmlDoc != null) {
			// parse xml
			NodeList statusNodes = xmlDoc.getElementsByTagName("status");
			if (statusNodes != null && statusNodes.getLength() > 0) {
				Node node = statusNodes.item(0);
				String code = node.getAttributes().getNamedItem("status")
						.getNodeValue();
				String message = node.getAttributes().getNamedItem("message")
						.getNodeValue();
				// The server's status and message are copied as they are; with no reply, the
				// defaults of a new APIResult remain.
				result.setCode(code);
				result.setMessage(message);
			}
			
			
		}

		return result;
	}
	
	public static APIResult shareVideoByFacebook(List<String> videoIds, String content, String token) {
		APIResult result = new APIResult();
		
		String body = "<shareMessage><message><type>facebook</type>";
		body += "<videoIds>";
		for (Iterator<String> iterator = videoIds.iterator(); iterator.hasNext();) {
			String videoId = iterator.next();
			body += "<int>"+videoId+"</int>";
		}
		body += "</videoIds>";
		
		// Post text and access token are escaped. This access token goes in the message body and
		// is separate from the session token in the envelope.
		body += "<content>"+escapeXml(content)+"</content>";
		body += "<accessToken>"+escapeXml(token)+"</accessToken>";
		
		body += "</message></shareMessage>";

		String requestContent = String.format(
				createRequestContent("shareVideo"), body);
		
		Document xmlDoc = null;
		try {
			// Same endpoint and command as the email share; only the type element and payload
			// differ.
			xmlDoc = Utils.requestData(requestContent,
					"/api/Tournament");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (xmlDoc != null) {
			// parse xml
			NodeList statusNodes = xmlDoc.getElementsByTagName("status");
			if (statusNodes != null && statusNodes.getLength() > 0) {
				Node node = statusNodes.item(0);
				String code = node.getAttributes().getNamedItem("status")
						.getNodeValue();
				String message = node.getAttributes().getNamedItem("message")
						.getNodeValue();
				result.setCode(code);
				result.setMessage(message);
			}
			
			
		}

		return result;
	}
}
