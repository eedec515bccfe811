/*
 * Turns JSON text from the ring server into match, ring and event objects.
 * parseTCPResponseInformation is the entry point for a whole response: it first checks that the
 * text parses, then reads the message type and hands the params to parseRingInformation,
 * parseRingEventInformation, parseMatchInformation or parseMatchEventInformation, which build on
 * each other from rings down to single events. parseRingInformation also replays a ring's events
 * onto its matches, so each match carries its current round, time, scores, penalties and winner.
 * getEventStringList splits a raw stream holding several '#'-separated messages into separate JSON
 * strings.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.TCPResult;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchEvent;
import com.cyvetro.parentportal2.entities.Ring;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.utils.DataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchHandler {
	/**
	 * Sets the result code from whether s parses as a JSON object. Null gives TCP_STATUS_UNSUCCESS
	 * with no message, valid JSON gives TCP_STATUS_OK plus any 'message' field, and a parse
	 * failure sets both codes to TCP_STATUS_UNSUCCESS with the exception message.
	 */
	private static void checkErrorInResponse(APIResult result, String s) {
		if (s == null) {
			result.setCode(Constants.TCP_STATUS_UNSUCCESS);
			return;
		}
		
		try {
			JSONObject json = new JSONObject(s);
			result.setCode(Constants.TCP_STATUS_OK);
			if (json.has("message")) {
				result.setMessage(json.getString("message"));
			}
		} catch (Exception ex) {
			result.setErrorCode(Constants.TCP_STATUS_UNSUCCESS);
			result.setCode(Constants.TCP_STATUS_UNSUCCESS);
			result.setMessage(ex.getMessage());
		}
	}
	
	/**
	 * Parses the text and delegates to the JSONObject overload; malformed text throws
	 * JSONException.
	 */
	public static MatchEvent parseMatchEventInformation(String information) throws JSONException {
		JSONObject json = new JSONObject(information);
		return parseMatchEventInformation(json);
	}
	
	public static MatchEvent parseMatchEventInformation(JSONObject json) throws JSONException {
		/* Ex: {
		"matchNumber":"2010-0004",
		"round":"SD",
		"roundTime":62,
		"winnerColor":"R",
		"winType":"high_point_winner",
		"winnerName":"<name>",
		"color":"R",
		"pointType":"Turning",
		"blueScore":0,
		"redScore":4}
		*/
		MatchEvent meInfo = new MatchEvent();		
		// matchNumber is the only required key; getString throws JSONException if it is absent,
		// and the same value doubles as the event's Id.
		meInfo.matchNumber = json.getString("matchNumber");
		meInfo.Id = meInfo.matchNumber;
		if (json.has("round")) {
			meInfo.roundId = json.getString("round");		//roundId: SD, R1, R2, R3, OT
			// An overtime round zeroes both scores, but the blueScore and redScore keys read below
			// overwrite them when present, so the zeroes only stand if the message carries no
			// scores.
			if (meInfo.roundId.equalsIgnoreCase("OT")) {
				meInfo.blueScore = 0;
				meInfo.redScore = 0;
			}
		}
		if (json.has("roundTime"))
			meInfo.roundTime = json.getInt("roundTime");		//roundTime
		
		if (json.has("winnerColor"))
			meInfo.winnerColor = json.getString("winnerColor");		//winnerColor
		if (json.has("winType"))
			meInfo.winType = json.getString("winType");			//winType: ex. "high_point_winner"
		if (json.has("winnerName"))
			meInfo.winnerName = json.getString("winnerName");		//winnerName: ex. name of the competitor
		
		if (json.has("color"))
			meInfo.scoreColor = DataHelper.getScoreColor(json.getString("color"));		//scoreUpColor
		if (json.has("pointType"))
			meInfo.pointType = json.getString("pointType");		//pointType: Turning
		
		if (json.has("blueScore"))
			meInfo.blueScore = json.getInt("blueScore");		//blueScore
		if (json.has("redScore"))
			meInfo.redScore = json.getInt("redScore");		//redScore
		if (json.has("points"))
			meInfo.points = json.getInt("points");
		
		if (json.has("roundTimeInSec"))
			meInfo.roundTimeInSec = json.getInt("roundTimeInSec");
		if (json.has("newRound"))
			meInfo.newRound = json.getString("newRound");
		if (json.has("penaltyType"))
			meInfo.penaltyType = json.getString("penaltyType");
		if (json.has("action"))
			meInfo.action = json.getString("action");
		if (json.has("newTime"))
			meInfo.newRoundTime = json.getInt("newTime");
		return meInfo;
	}
	
	public static Match parseMatchInformation (String information) throws JSONException {
		JSONObject json = new JSONObject(information);		
		return parseMatchInformation(json);
	}
	
	public static Match parseMatchInformation (JSONObject json) throws JSONException {
		Match match = new Match();
		// Every key read here is required; a missing one throws JSONException and no Match is
		// returned.
		match.matchNumber = json.getString("matchNumber");
		match.blueCompetitor.name = json.getString("blueName");
		match.blueCompetitor.nationalityCode = json.getString("blueFlag");
		match.redCompetitor.name = json.getString("redName");
		match.redCompetitor.nationalityCode = json.getString("redFlag");
		match.weight = json.getString("weight");
		match.gender = DataHelper.getMatchGender(json.getString("gender"));
		return match;
	}
	
	public static RingEvent parseRingEventInformation(String information) throws JSONException {
		JSONObject json = new JSONObject(information);
		return parseRingEventInformation(json, "");
	}
	
	public static RingEvent parseRingEventInformation(JSONObject json, String ringIndex) throws JSONException {
		RingEvent ringEvent = new RingEvent(ringIndex);
		// deviceId, utc and type are required; params is optional, and without it neither match
		// nor matchEvent is set here.
		ringEvent.ringId = json.getString("deviceId");	
		ringEvent.utc = json.getString("utc");
		ringEvent.type = DataHelper.getEventType(json.getString("type"));
		if (json.has("params")) {
			JSONObject paramsObject = json.getJSONObject("params");
			// NEW_MATCH params describe the match itself and get stamped with the event's utc;
			// params of every other type are read as a match event.
			if (ringEvent.type == Constants.RING_EVENT_TYPE.NEW_MATCH) {
				ringEvent.match = parseMatchInformation(paramsObject);
				ringEvent.match.utc = ringEvent.utc;
			}
			else			
				ringEvent.matchEvent = parseMatchEventInformation(paramsObject);
		}
		return ringEvent;
	}

	public static Ring parseRingInformation(String information) throws JSONException {
		JSONObject json = new JSONObject(information);
		return parseRingInformation(json);
	}
	
	public static Ring parseRingInformation(JSONObject json) throws JSONException {
		Ring ring = new Ring();
		// A ring id that is not an integer, such as "A", falls back to index 1, while "3" gives
		// index 3.
		ring.Id = json.getString("ringId");
		try {
			ring.index = Integer.parseInt(ring.Id) ;
		 } catch (Exception ex) {
			 ring.index = 1;
		 }
		if (json.has("events")) {
			JSONArray array = json.getJSONArray("events");
			for (int i = 0; i < array.length(); i++) {
				JSONObject paramsObject = array.getJSONObject(i);
				// Events are applied in array order, so a later score, penalty or winner event
				// overwrites what an earlier one set on the match.
				RingEvent ringEvent = parseRingEventInformation(paramsObject, ring.Id);
				if (ringEvent != null) {
					if (ringEvent.type == Constants.RING_EVENT_TYPE.NEW_MATCH) {
						ring.addMatch(ringEvent.match);
					} else if (ringEvent.type == Constants.RING_EVENT_TYPE.ROUND_TIME) {
						// Round-time events only move the match clock and are not added to
						// ringEventList.
						Match m = ring.getMatch(ringEvent.matchEvent.matchNumber);
						if (m != null) {
							m.currentRound = ringEvent.matchEvent.roundId;
							m.currentRoundTime = ringEvent.matchEvent.roundTime;
						}
					} else {
						// An event whose match number was not added by an earlier NEW_MATCH event
						// in the array finds no match and is only recorded in the event list.
						Match m = ring.getMatch(ringEvent.matchEvent.matchNumber);
						if (m != null) {
							m.currentEventType = ringEvent.type;
							m.currentRound = ringEvent.matchEvent.roundId;
							m.currentRoundTime = ringEvent.matchEvent.roundTime;
							switch (m.currentEventType) {
								case ROUND_START:
									// Overtime starts with both scores reset to zero.
									if (m.currentRound.equalsIgnoreCase("OT")) {
										m.blueScore = 0;
										m.redScore = 0;
									}
									break;
								case ADJUST_SCORE:
								case SCORE:
									m.blueScore = ringEvent.matchEvent.blueScore;
									m.redScore = ringEvent.matchEvent.redScore;
									break;
								case ADJUST_PENALTY:
								case PENALTY:
									m.blueScore = ringEvent.matchEvent.blueScore;
									m.redScore = ringEvent.matchEvent.redScore;
									if (ringEvent.matchEvent.scoreColor == Constants.MATCH_SCORE_COLOR.RED) {
										// A penalty type of "KG" in any case passes false to the
										// penalty method, and every other type passes true; the
										// color picks red or blue, with any non-red color counted
										// as blue.
										if (ringEvent.matchEvent.penaltyType.equalsIgnoreCase("KG")){
											m.redPenalty(false, ringEvent.matchEvent.action);
										} else
											m.redPenalty(true, ringEvent.matchEvent.action);
									} else {
										if (ringEvent.matchEvent.penaltyType.equalsIgnoreCase("KG")){
											m.bluePenalty(false, ringEvent.matchEvent.action);
										} else
											m.bluePenalty(true, ringEvent.matchEvent.action);
									}
									break;
								case WINNER:
									m.blueScore = ringEvent.matchEvent.blueScore;
									m.redScore = ringEvent.matchEvent.redScore;
									m.winnerColor = ringEvent.matchEvent.winnerColor;
									m.winType = ringEvent.matchEvent.winType;
									m.winnerName = ringEvent.matchEvent.winnerName;
									break;
							}
						}

						// Every event other than NEW_MATCH and ROUND_TIME is kept, whether or not
						// its match was found.
						ring.ringEventList.add(ringEvent);
					}
				}
			}
		}
		return ring;
	}
	
//  Splits a '#'-separated message and keeps each part from its first '{'
	public static List<String> getEventStringList(String data) {
		// Each '#'-separated part must contain '{', and text before the first brace is dropped, so
		// "x{a}#{b}" yields "{a}" and "{b}"; a part with no brace makes indexOf return -1 and
		// substring throw.
		List<String> results = new ArrayList<String>();
		String[] list = data.split("#");
		for (String s: list) {
			if (s.indexOf("{") == 0)
				results.add(s);				
			else
				results.add(s.substring(s.indexOf("{")));
		}
		return results;
	}

	public static TCPResult parseTCPResponseInformation(String s) {
		TCPResult ret = new TCPResult();
		// HELLO is the default, so a response without a type field is parsed as a ring list.
		ret.type = Constants.TCP_REQUEST_TYPE.HELLO;
		checkErrorInResponse(ret, s);
		// A null or unparseable response returns at once with only the type and the error codes
		// set.
		if (ret.isSuccess() == false)
			return ret;
		
		try {
			JSONObject json = new JSONObject(s);
			String type = null;
			if (json.has("type"))
				type = json.getString("type");
			if (type != null)
				ret.type = DataHelper.getRequestType(type);		
			if (json.has("deviceId"))
				ret.ringId = json.getString("deviceId");
			if (json.has("matchNumber"))
				ret.matchNumber = json.getString("matchNumber");
			if (json.has("params")) {
				// Detail events build one Ring under the response's deviceId: NEW_MATCH events
				// become its matches and the rest go to its event list as they are, without the
				// score replay that parseRingInformation does.
				if (ret.type == Constants.TCP_REQUEST_TYPE.MATCH_DETAIL_EVENTS) {
					JSONObject paramsObject = json.getJSONObject("params");
					if (paramsObject.has("events")) {
						List<Ring> ringList = new ArrayList<Ring>();

						Ring ring = new Ring();
						ring.Id = ret.ringId;
						JSONArray array = paramsObject.getJSONArray("events");
						for (int i = 0; i < array.length(); i++) {
							RingEvent ringEvent = parseRingEventInformation(array.getJSONObject(i), ret.ringId);
							if (ringEvent != null) {
								if (ringEvent.type == Constants.RING_EVENT_TYPE.NEW_MATCH) {
									ring.addMatch(ringEvent.match);
								} else {
									ring.ringEventList.add(ringEvent);
								}
							}
						}
						ringList.add(ring);
						ret.setResultObject(ringList);
					}
				} else if (ret.type == Constants.TCP_REQUEST_TYPE.HELLO) {
					List<Ring> ringList = new ArrayList<Ring>();
					// For HELLO, params is an array of ring objects rather than a single object.
					JSONArray array = json.getJSONArray("params");
					for (int i = 0; i < array.length(); i++) {
						Ring ri = parseRingInformation(array.getJSONObject(i));
						ringList.add(ri);
					}
					ret.setResultObject(ringList);
				} 
				
				else if (ret.type == Constants.TCP_REQUEST_TYPE.EVENT) {
					JSONObject paramsObject = json.getJSONObject("params");
					RingEvent ringEvent = new RingEvent(ret.ringId);
					// The event type comes from the top-level type field, the same field that
					// chose this branch; utc is optional here, unlike in
					// parseRingEventInformation.
					ringEvent.type = DataHelper.getEventType(json.getString("type"));
					if (ringEvent.type == Constants.RING_EVENT_TYPE.NEW_MATCH) {
						ringEvent.match = parseMatchInformation(paramsObject);
						if (json.has("utc"))
							ringEvent.match.utc = json.getString("utc");
					} else {
						ringEvent.matchEvent = parseMatchEventInformation(paramsObject);
						if (json.has("utc"))
							ringEvent.matchEvent.utc = json.getString("utc");
					}
					ret.setResultObject(ringEvent);
				}
			}
		} catch (JSONException e) {
			// JSON errors after the initial check are logged and swallowed; ret keeps
			// TCP_STATUS_OK with whatever fields were read before the failure, and the result
			// object may be left unset.
			e.printStackTrace();
			Logger.getAnonymousLogger().info("devuser error = " + e.toString());
		}
		return ret;
	}
}
