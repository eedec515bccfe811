/*
 * Parses tournaments, with their matches, competitors, winner details and wifi access points, from
 * a SAX stream into a list of Tournament objects. startElement creates the object for each wrapper
 * tag (tournament, match, player1, player2, wifi) and sets readMode to say which object is open.
 * It then maps each field tag to a code in the inherited currentState. endElement writes the
 * buffered text from currentValues into the field that code names. On wrapper closing tags it
 * attaches the finished object to its parent and restores readMode. Field tags need their wrapper
 * opened first, since tournament, match, player and wap are only created there.
 */
package com.cyvetro.parentportal2.handlers;

import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchCompetitor;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.entities.WifiAccessPoint;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TournamentHandler extends XMLHandler {
	/**
	 * Objects under construction. Each is replaced when its wrapper tag opens, and endElement
	 * writes into whichever is current.
	 */
	Tournament tournament;
	MatchCompetitor player;
	Match match;
	WifiAccessPoint wap;
	
	/**
	 * Field codes for currentState, grouped by owner: tournament from 1, match from 50, player
	 * from 70, winner from 90.
	 */
	public final int TOURNAMENT_ID =1;
	public final int TOURNAMENT_DESCRIPTION =2;
	public final int TOURNAMENT_NAME =3;
	public final int TOURNAMENT_PRICE =4;
	public final int TOURNAMENT_LOCATION =5;
	public final int TOURNAMENT_FROM_DATE =6;
	public final int TOURNAMENT_TO_DATE =7;
	public final int TOURNAMENT_PRODUCT_ID = 8;
	public final int TOURNAMENT_ACTIVE =9;
	public final int TOURNAMENT_USERNAME =10;
	public final int TOURNAMENT_PASSWORD =11;
	public final int TOURNAMENT_WAP_NAME =12;
	public final int TOURNAMENT_WAP_PASS =13;
	public final int TOURNAMENT_WAP_PORT =14;
	public final int TOURNAMENT_WAP_HOST =15;
	public final int TOURNAMENT_THUMBNAIL =16;
    public final int TOURNAMENT_TIMEZONE =17;

    public final int MATCH_ID =50;
	public final int MATCH_TIME =51;
	public final int MATCH_NUMBER =52;
	public final int MATCH_ISDELETED =53;

	public final int PLAYER_ID =70;
	public final int PLAYER_NAME =71;
	public final int PLAYER_AGE =72;
	public final int PLAYER_SEX =73;
	public final int PLAYER_RANK =74;
	public final int PLAYER_NATIONALITY =75;
	public final int PLAYER_NATIONALITY_CODE =76;
	public final int PLAYER_POINT =77;
	public final int PLAYER_INDEX =78;
	public final int PLAYER_ISDELETED =79;
	
	public final int WINNER_ID =90;
	public final int WINNER_COLOR =91;
	public final int WINNER_NAME =92;
	public final int WINNER_TYPE =93;
	public final int WINNER_BLUE_SCORE =94;
	public final int WINNER_RED_SCORE =95;
	public final int WINNER_DATE =96;
	
	/**
	 * Tracks which wrapper is open, because "id" and "isDeleted" tags occur at several levels and
	 * must be routed to the right object.
	 */
	enum READ_OBJECT { TOURNAMENT, MATCH, PLAYER1, PLAYER2, WINNER };
	READ_OBJECT readMode = READ_OBJECT.TOURNAMENT;
	/**
	 * Results returned by getTournamentList.
	 */
	List<Tournament> tournamentList;
	
	public TournamentHandler() {
		super();
		tournamentList = new ArrayList<Tournament>();
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void endElement(String namespaceUri, String localName, String qName) throws SAXException {
		super.endElement(namespaceUri, localName, qName);
		if(localName.equals("com.cyvetro.daedo.model.dto.PublicTournamentLite") 
         || localName.equals("com.cyvetro.daedo.model.dto.PublicTournamentV2")) {
			tournamentList.add(tournament);
		}
		else if(localName.equals("com.cyvetro.daedo.model.dto.PublicMatchV2")) {
			// A closing match tag hands the match to the tournament and returns to tournament
			// mode, so a following id is read as the tournament id again.
			tournament.addMatch(match);
			readMode = READ_OBJECT.TOURNAMENT;
		}
		else if(localName.equals("winner")) {
			readMode = READ_OBJECT.MATCH;
		}
		else if(localName.equals("player1")) {
			// player1 becomes the blue competitor and player2 the red one; each closing tag
			// returns to match mode.
			match.blueCompetitor = player;
			readMode = READ_OBJECT.MATCH;
		}
		else if(localName.equals("player2")) {
			match.redCompetitor = player;
			readMode = READ_OBJECT.MATCH;
		}
		else if(localName.equals("wifi")) {
			// The closing wifi tag attaches the access point filled since the matching opening
			// tag.
			tournament.getWifiAccessPointList().add(wap);			
		}
		else {
			// For any other closing tag, the code set by the matching startElement picks the
			// target; a code with no case here drops the text.
			String s = currentValues.toString();
			switch (currentState) {
			case TOURNAMENT_ID:
				tournament.setId(s);
				break;
			case TOURNAMENT_NAME:
				tournament.setName(s);
				break;
			case TOURNAMENT_DESCRIPTION:
				tournament.setDescription(s);
				break;
			case TOURNAMENT_FROM_DATE:
                tournament.beginTimeString = s;
				break;
			case TOURNAMENT_TO_DATE:
                tournament.endTimeString = s;
				break;
			case TOURNAMENT_PRICE:
				// Float.parseFloat here and the Integer.parseInt calls below throw
				// NumberFormatException on empty or non-numeric text, which propagates out of
				// endElement.
				tournament.setPrice(Float.parseFloat(s));
				break;
			case TOURNAMENT_PRODUCT_ID:
				tournament.setProductId(s);
				break;
			case TOURNAMENT_ACTIVE:
				tournament.setIsActive(Boolean.parseBoolean(s));
				break;	
			case TOURNAMENT_LOCATION:
				tournament.setLocation(s);
				break;
			case TOURNAMENT_USERNAME:
				tournament.setUsername(s);
				break;
			case TOURNAMENT_PASSWORD:
				tournament.setPassword(s);
				break;
			case TOURNAMENT_WAP_NAME:
				wap.setName(s);
				break;
			case TOURNAMENT_WAP_PASS:
				wap.setAccessPointPassword(s);
				break;
			case TOURNAMENT_WAP_PORT:
				wap.setPort(s);
				break;
			case TOURNAMENT_WAP_HOST:
				wap.setHost(s);
				break;
            case TOURNAMENT_TIMEZONE:
                tournament.setTimeZone(s);
                break;
			case MATCH_TIME:
				match.utc = s;
				break;
			case MATCH_ID:
				match.Id = s;
				break;
			case MATCH_NUMBER:
				match.matchNumber = s;
				break;
			case MATCH_ISDELETED:
				match.isDeleted = Boolean.parseBoolean(s);
				break;
			case PLAYER_ID:
				player.Id = s;
				break;
			case PLAYER_NAME:
				player.name = s;
				break;
			case PLAYER_AGE:
				player.age = Integer.parseInt(s);
				break;
			case PLAYER_SEX:
				// "M" or "m" gives MALE; every other value, including empty text, gives FEMALE.
				player.gender = s.equalsIgnoreCase("M")? Constants.MATCH_COMPETITOR_GENDER.MALE: Constants.MATCH_COMPETITOR_GENDER.FEMALE;
				break;				
			case PLAYER_RANK:
				player.rank = Integer.parseInt(s);
				break;
			case PLAYER_NATIONALITY:
				player.nationalityId = Integer.parseInt(s);
				break;
			case PLAYER_NATIONALITY_CODE:
				player.nationalityCode = s;
				break;
			case PLAYER_POINT:
				player.point = Integer.parseInt(s);
				break;
			case PLAYER_INDEX:
				player.index = Integer.parseInt(s);
				break;
			case PLAYER_ISDELETED:
				player.isDeleted = Boolean.parseBoolean(s);
				break;
			case WINNER_ID:
				match.winnerId = s;
				break;
			case WINNER_COLOR:
				match.winnerColor = s;
				break;
			case WINNER_NAME:
				match.winnerName = s;
				break;
			case WINNER_TYPE:
				match.winType = s;
				break;
			case WINNER_BLUE_SCORE:
				match.blueScore = Integer.parseInt(s);
				break;
			case WINNER_RED_SCORE:
				match.redScore = Integer.parseInt(s);
				break;
			case WINNER_DATE:
				match.winningDate = s;
				break;
			}
			
			// Resetting stops the closing tag of an unmapped element, which leaves currentState
			// untouched in startElement, from writing its text into the last field again.
			currentState = NONE;
		}
	}
	
	@Override
	public void startElement(String namespaceUri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceUri, localName, qName, atts);
		// On a base handler error no field code is set, so text read after it is not stored.
		if (isError) {
			currentState = NONE;
			return;
		}
		
		if(localName.equals("com.cyvetro.daedo.model.dto.PublicTournamentLite")) {
			tournament = new Tournament();
            readMode = READ_OBJECT.TOURNAMENT;
		}
		else if(localName.equals("result") && atts.getLength() > 0 && atts.getValue(0).equalsIgnoreCase("com.cyvetro.daedo.model.dto.PublicTournamentV2")) {
            tournament = new Tournament();
            wap = new WifiAccessPoint();
            tournament.getWifiAccessPointList().add(wap);
            tournamentList.add(tournament);
            readMode = READ_OBJECT.TOURNAMENT;
        }
		else if(localName.equals("com.cyvetro.daedo.model.dto.PublicMatchV2")) {
			match = new Match();
			readMode = READ_OBJECT.MATCH;
		}
		else if(localName.equals("winner")) {
			readMode = READ_OBJECT.WINNER;
		}
		else if(localName.equals("player1")) {
			player = new MatchCompetitor();
			readMode = READ_OBJECT.PLAYER1;
		}
		else if(localName.equals("player2")) {
			player = new MatchCompetitor();
			readMode = READ_OBJECT.PLAYER2;
		}
		else if(localName.equals("wifi")) {
			wap = new WifiAccessPoint();
		}
		else if(localName.equals("id")) {
			// The same id tag goes to the tournament, match, winner or player depending on
			// readMode. Both player slots share PLAYER_ID because player holds whichever one is
			// open.
			switch (readMode) {
			case TOURNAMENT:
				currentState = TOURNAMENT_ID;
				break;
			case MATCH:
				currentState = MATCH_ID;
				break;
			case WINNER:
				currentState = WINNER_ID;
				break;
			case PLAYER1:
			case PLAYER2:
				currentState = PLAYER_ID;
				break;
			}
		}
		else if(localName.equals("name")) {
			// This tag and the others down to timeZone map to tournament codes whatever readMode
			// is, so their text always goes to the tournament.
			currentState =TOURNAMENT_NAME;
		}
		else if(localName.equals("price")) {
			currentState =TOURNAMENT_PRICE;
		}
		else if(localName.equals("description")) {
			currentState =TOURNAMENT_DESCRIPTION;
		}
		else if(localName.equals("startDate")) {
			currentState = TOURNAMENT_FROM_DATE;
		}
		else if(localName.equals("endDate")) {
			currentState =TOURNAMENT_TO_DATE;
		}
        else if(localName.equals("location")) {
            currentState =TOURNAMENT_LOCATION;
        }
		else if(localName.equals("thumbnail")) {
			currentState =TOURNAMENT_THUMBNAIL;
		}
		else if(localName.equals("productId")) {
			currentState = TOURNAMENT_PRODUCT_ID;
		}
		else if(localName.equals("isActive")) {
			currentState = TOURNAMENT_ACTIVE;
		}
		else if(localName.equals("username")) {
			currentState =TOURNAMENT_USERNAME;
		}
		else if(localName.equals("password")) {
			currentState =TOURNAMENT_PASSWORD;
		}
        else if(localName.equals("timeZone")) {
            currentState = TOURNAMENT_TIMEZONE;
        }
		else if(localName.equals("accessPointName") || localName.equals("wifiUsername")) {
			currentState =TOURNAMENT_WAP_NAME;
		}
		else if(localName.equals("accessPointPassword") || localName.equals("wifiPassword")) {
			currentState =TOURNAMENT_WAP_PASS;
		}
		else if(localName.equals("nmHost")) {
			currentState =TOURNAMENT_WAP_HOST;
		}
		else if(localName.equals("nmPort")) {
			currentState =TOURNAMENT_WAP_PORT;
		}
		else if(localName.equals("time")) {
			currentState =MATCH_TIME;
		}
		else if(localName.equals("isDeleted")) {
			// isDeleted belongs to the match only in match mode; in tournament, winner and player
			// modes it is stored on player.
			switch (readMode) {
			case MATCH:
				currentState = MATCH_ISDELETED;
				break;
			default:
				currentState = PLAYER_ISDELETED;
				break;
			}
		}
		else if(localName.equals("matchNumber")) {
			currentState =MATCH_NUMBER;
		}
		else if(localName.equals("fullName")) {
			currentState =PLAYER_NAME;
		}
		else if(localName.equals("age")) {
			currentState =PLAYER_AGE;
		}
		else if(localName.equals("sex")) {
			currentState =PLAYER_SEX;
		}
		else if(localName.equals("rank")) {
			currentState =PLAYER_RANK;
		}
		else if(localName.equals("nationalityId")) {
			currentState =PLAYER_NATIONALITY;
		}
		else if(localName.equals("nationalityCode")) {
			currentState = PLAYER_NATIONALITY_CODE;
		}
		else if(localName.equals("point")) {
			currentState =PLAYER_POINT;
		}
		else if(localName.equals("index")) {
			currentState =PLAYER_INDEX;
		}
		else if(localName.equals("winnerColor")) {
			currentState =WINNER_COLOR;
		}
		else if(localName.equals("winnerName")) {
			currentState = WINNER_NAME;
		}
		else if(localName.equals("winType")) {
			currentState =WINNER_TYPE;
		}
		else if(localName.equals("blueScore")) {
			currentState =WINNER_BLUE_SCORE;
		}
		else if(localName.equals("redScore")) {
			currentState = WINNER_RED_SCORE;
		}
		else if(localName.equals("date")) {
			currentState = WINNER_DATE;
		}
		
	}
	
	public List<Tournament> getTournamentList() {
		return tournamentList;
	}
}
