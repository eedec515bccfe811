/*
 * Serializable record of one event on a ring: the ring it belongs to, its event type, a utc
 * string, and the match event and match it refers to.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

/**
 * Ring event class
 */
public class RingEvent implements Serializable {
    public String Id;
    public String ringId = "";

    /**
     * The only constructor, so each event is created with a ring id.
     */
    public RingEvent(String ringId) {
        this.ringId = ringId;
    }

    public Constants.RING_EVENT_TYPE type;

    public String utc;
    public MatchEvent matchEvent;
    public Match match;
}
