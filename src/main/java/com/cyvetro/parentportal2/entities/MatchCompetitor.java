/*
 * Describes one competitor in a match: side, rank and points, nationality, age, gender and a flag
 * state. Both constructors start the flag at NONE, and the no-argument one puts the competitor on
 * the RED side.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

public class MatchCompetitor implements Serializable {
    public String Id;
    public String tournamentId;
    public Constants.MATCH_COMPETITOR_TYPE type;  //blue or red
    public int index;
    public int rank;
    public int point;
    public int nationalityId;
    public String nationalityCode;
    public int age;
    public Constants.MATCH_COMPETITOR_GENDER gender;
    public boolean isDeleted;
    public String name;
    public Constants.MATCH_COMPETITOR_FLAG flag;


    public MatchCompetitor() {
        type = Constants.MATCH_COMPETITOR_TYPE.RED;
        flag = Constants.MATCH_COMPETITOR_FLAG.NONE;
    }

    /**
     * Match uses this to create its red and blue competitors.
     */
    public MatchCompetitor(Constants.MATCH_COMPETITOR_TYPE type) {
        this.type = type;
        flag = Constants.MATCH_COMPETITOR_FLAG.NONE;
    }

}
