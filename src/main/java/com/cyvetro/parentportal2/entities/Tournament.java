/*
 * Holds a tournament's details, its wifi access points and its matches. The begin and end times
 * stay as strings, and each getter call parses them with Utils.stringToDate, either plainly or
 * against timeZone. Nothing is cached, so changing the strings or the zone changes the results of
 * later calls.
 */
package com.cyvetro.parentportal2.entities;

import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A tournament; its begin/end strings are wall-clock times in the tournament's time zone.
 */
public class Tournament implements Serializable {
    private String id;
    private String name;
    private String description;
    private float price;
    private String location;
    private String productId;
    private boolean isActive;
    private String username;
    private String password;
    /**
     * Starts as an empty string and is passed unchanged to Utils.stringToDate by the two
     * zone-aware getters.
     */
    private String timeZone = "";
    /**
     * Public and written directly, with no setter; the getters read these strings at call time.
     */
    public String beginTimeString;
    public String endTimeString;
    private List<WifiAccessPoint> wifiAccessPointList = new ArrayList<WifiAccessPoint>();
    private List<Match> matchList = new ArrayList<Match>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * The begin time as written, read in the device's zone (for showing the tournament's date).
     */
    public Date getBeginTime() {
        return Utils.stringToDate(beginTimeString);
    }

    /**
     * The begin instant, the string read in the tournament's zone (for comparing with now).
     */
    public Date getBeginTimeWithDeviceTimeZone() {
        return Utils.stringToDate(beginTimeString, timeZone);
    }

    /**
     * Same as getBeginTimeWithDeviceTimeZone but for endTimeString, so begin and end are parsed on
     * the same zone basis.
     */
    public Date getEndTimeWithDeviceTimeZone() {
        return Utils.stringToDate(endTimeString, timeZone);
    }

    /**
     * Returns the live list; there is no add method for access points, so callers fill it through
     * this getter.
     */
    public List<WifiAccessPoint> getWifiAccessPointList() {
        return wifiAccessPointList;
    }

    /**
     * Appends in call order; a match added twice is kept twice.
     */
    public void addMatch(Match match) {
        matchList.add(match);
    }

    public List<Match> getMatchList() {
        return matchList;
    }
}
