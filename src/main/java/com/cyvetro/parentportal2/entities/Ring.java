/*
 * Keeps one ring's ordered list of matches and its ring events, with lookups by match number.
 * Lookups compare match numbers without regard to case, so "a1" finds "A1". fetchMatch creates and
 * appends a match when the lookup misses; getMatch and getFirstMatch return null instead.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ring Object
 */

public class Ring implements Serializable {
    public String Id;
    public int index;

    /**
     * Package-visible and reached through the methods below; list order is insertion order.
     */
    List<Match> matchList = new ArrayList<>();
    public List<RingEvent> ringEventList = new ArrayList<>();

    public void addMatch(Match match) {
        matchList.add(match);
    }

    /**
     * Appends a new match carrying only the given number and returns it so the caller can fill it
     * in.
     */
    public Match addNewMatch(String matchNumber) {
        Match match = new Match();
        match.matchNumber = matchNumber;
        matchList.add(match);
        return match;
    }


    /**
     * Get-or-create: scans for the first match whose number equals the given one ignoring case,
     * otherwise adds one, so the list never holds two matches that differ only in case when all
     * matches come from here.
     */
    public Match fetchMatch(String matchNumber) {
        for (Match match : matchList) {
            if (match.matchNumber.equalsIgnoreCase(matchNumber)) {
                return match;
            }
        }
        return addNewMatch(matchNumber);
    }

    /**
     * Same case-insensitive scan as fetchMatch, but returns null on a miss and leaves the list
     * unchanged.
     */
    public Match getMatch(String matchNumber) {
        for (Match match : matchList) {
            if (match.matchNumber.equalsIgnoreCase(matchNumber))
                return match;
        }
        return null;
    }


    /**
     * Null for an empty list, otherwise the earliest-added match.
     */
    public Match getFirstMatch() {
        if (matchList.size() > 0) {
            return matchList.get(0);
        }
        return null;
    }


    //sets the match list to contain a single match
    public void setMatch(Match match) {
        matchList.clear();
        matchList.add(match);
    }

}
