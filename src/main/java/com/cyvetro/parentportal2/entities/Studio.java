/*
 * Plain holder for a studio record, filled through setters and read back for display and map use.
 * It implements Serializable, and every field is a String, Date, boolean or double, so a whole
 * Studio can be written to a serialized stream such as an Intent extra.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A studio (school branch) with its contact details and map position.
 */
public class Studio implements Serializable {
    private String id;
    private String name;
    private String address;
    private String address2;
    private String phone;
    private String email;
    private String city;
    private String state;
    private String zip;
    private String schoolId;
    /**
     * The fee, vault and card fields, the collection date and the membership flag have setters
     * only; nothing in this class reads them back.
     */
    private String subscriptionFee;
    private String customerVaultId;
    private String ccNumberReminder;
    private String ccExp;
    private Date feeCollectionDate;
    private boolean isMembershipFeeApplied;
    /**
     * Kept as one string in whatever form it was set; it is not parsed here.
     */
    private String workingHours;
    /**
     * Both coordinates default to 0.0 when no setter runs. That is a real point rather than a
     * marker for "missing", so a caller cannot tell an unset position from one at 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * The studio's picture path, relative to the image server; sent as "studioUrl".
     */
    private String schoolPictureUrl = "";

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSubscriptionFee(String subscriptionFee) {
        this.subscriptionFee = subscriptionFee;
    }

    public void setCustomerVaultId(String customerVaultId) {
        this.customerVaultId = customerVaultId;
    }

    public void setCCNumberReminder(String ccNumberReminder) {
        this.ccNumberReminder = ccNumberReminder;
    }

    public void setCCExp(String ccExp) {
        this.ccExp = ccExp;
    }

    public void setFeeCollectionDate(Date feeCollectionDate) {
        this.feeCollectionDate = feeCollectionDate;
    }

    public void setIsMembershipFeeApplied(boolean isMembershipFeeApplied) {
        this.isMembershipFeeApplied = isMembershipFeeApplied;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns an empty string rather than null until setStudioUrl is called.
     */
    public String getSchoolPictureUrl() {
        return schoolPictureUrl;
    }

    /**
     * Writes schoolPictureUrl despite its name; there is no setSchoolPictureUrl, so this is the
     * only way to change the picture path.
     */
    public void setStudioUrl(String studioUrl) {
        this.schoolPictureUrl = studioUrl;
    }
}
