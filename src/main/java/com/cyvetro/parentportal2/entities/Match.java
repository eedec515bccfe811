/*
 * Holds one match's state: identity, ring, start time as a utc string, both competitors, their
 * scores and penalties, and the outcome. hasWinner treats a non-empty winnerColor as a decided
 * match. redPenalty and bluePenalty change the penalty totals in half or whole steps.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

public class Match implements Serializable {
    public String Id;
    public String tournamentId;
    public String matchNumber = "";

    public Ring ring;
    public String utc;
    public Constants.MATCH_COMPETITOR_GENDER gender;
    public String weight;
    public Constants.RING_EVENT_TYPE currentEventType = Constants.RING_EVENT_TYPE.NONE;
    public int currentRoundTime = 0;
    public String currentRound = "";
    public String winnerId;
    /**
     * Stays empty until the match is decided; hasWinner reads only this field, so setting winnerId
     * or winnerName alone does not count as a winner.
     */
    public String winnerColor = "";
    public String winnerName;
    public String winType;
    public String winningDate;
    public String winnerMatchNumber;
    public boolean isDeleted;
    /**
     * Both competitors exist from construction with their side already set, so callers can fill in
     * their fields directly.
     */
    public MatchCompetitor redCompetitor = new MatchCompetitor(Constants.MATCH_COMPETITOR_TYPE.RED);
    public MatchCompetitor blueCompetitor = new MatchCompetitor(Constants.MATCH_COMPETITOR_TYPE.BLUE);
    /**
     * Penalties move in steps of 0.5, which float holds exactly, so the >= checks compare exact
     * values.
     */
    public float redPenalty = 0.0f;
    public float bluePenalty = 0.0f;
    public int blueScore = 0;
    public int redScore = 0;

    public Match() {
    }

    /**
     * Any non-empty color, even one made only of spaces, counts as a winner.
     */
    public boolean hasWinner() {
        return (winnerColor != null && !winnerColor.equalsIgnoreCase(""));
    }

    /**
     * A null, empty or "Add" action (case-insensitive) adds 1 or 0.5. Any other action removes 1
     * or 0.5, but never below zero. For example, 1.0 minus a whole step is 0, while 0.5 stays.
     */
    public void redPenalty(boolean isWhole, String action) {
        if (action == null || action.equalsIgnoreCase("") || action.equalsIgnoreCase("Add")) {
            if (isWhole) {
                redPenalty += 1.0f;
            } else {
                // The compound assignment casts the double 0.5 back to float.
                redPenalty += 0.5;
            }
        } else {  //any other action removes a penalty
            if (isWhole) {
                if (redPenalty >= 1.0f) {
                    redPenalty -= 1.0f;
                }
            } else {
                if (redPenalty >= 0.5) {
                    redPenalty -= 0.5;
                }
            }
        }
    }

    /**
     * Same rules as redPenalty, applied to the blue total; for example, a blue total of 0.5 with a
     * whole-step removal stays at 0.5.
     */
    public void bluePenalty(boolean isWhole, String action) {
        if (action == null || action.equalsIgnoreCase("") || action.equalsIgnoreCase("Add")) {
            if (isWhole) {
                bluePenalty += 1.0f;
            } else {
                bluePenalty += 0.5;
            }
        } else {  //any other action removes a penalty
            if (isWhole) {
                if (bluePenalty >= 1.0f) {
                    bluePenalty -= 1.0f;
                }
            } else {
                if (bluePenalty >= 0.5) {
                    bluePenalty -= 0.5;
                }
            }
        }
    }
}
