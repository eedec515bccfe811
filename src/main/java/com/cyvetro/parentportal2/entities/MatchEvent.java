/*
 * Records one scoring, penalty, outcome or round change in a match, together with the running
 * scores. MatchEventAdapter draws rows from its round time, round id, color, point and penalty
 * fields.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

public class MatchEvent implements Serializable {
    public String Id;
    public String matchId;
    public String matchNumber;
    public String utc; //timestamp
    public int roundTime;
    public String roundId;
    /**
     * MatchEventAdapter shows RED as the red competitor and any other value, null included, as
     * blue.
     */
    public Constants.MATCH_SCORE_COLOR scoreColor;
    public String pointType;
    public int points;
    public String action;
    public int redScore;
    public int blueScore;
    public int roundTimeInSec;  // round time in seconds
    public String penaltyType;
    public String winnerName;
    public String winnerColor;
    public String winType;
    public String newRound;
    public int newRoundTime;


    public MatchEvent() {
    }

    public MatchEvent(String matchNumber) {
        this.matchNumber = matchNumber;
    }

}
