/*
 * Holds one portal user's profile, role flags and the ids of their children, filled through
 * setters. The role flags are independent booleans, so nothing here stops a user from being, say,
 * both parent and instructor. getName, getAge and isAccountHolder work out their values from the
 * stored fields on every call instead of storing them. It implements Serializable, and its fields
 * are Strings, Dates, booleans and an ArrayList of Strings, so a User can travel in a serialized
 * stream.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A portal user: parent, student, instructor or TrueView account.
 */
public class User implements Serializable {
    /**
     * userId and the parent, student and instructor flags are protected, so subclasses and this
     * package can change them without going through the setters.
     */
    protected String userId;
    private String username;
    private String firstName;
    private String lastName;
    private String sex;
    private String address;
    private String address2;
    private String city;
    private String state;
    private String zip;
    private String phone;
    private String email;
    private String studioId;
    private String accountHolderId;
    private String beltId;
    private String uniformSizeId;
    private String beltSizeId;
    private String pictureUrl;
    private String accountState;
    private Date birthday;
    private Date pictureUploadedTimestamp;
    /**
     * Read by both getIsParent and isAccountHolder, so changing it changes both answers together.
     */
    protected boolean isParent;
    protected boolean isStudent;
    /**
     * isInstructor, isActive, isStudioAdmin, isAdministrator, accountState and the picture upload
     * time have setters only; no getter here reads them.
     */
    protected boolean isInstructor;
    private boolean isTrueView;
    private boolean isActive;
    private boolean isStudioAdmin;
    private boolean isAdministrator;
    private List<String> children = new ArrayList<String>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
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

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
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

    public String getStudioId() {
        return studioId;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }

    public String getAccountHolderId() {
        return accountHolderId;
    }

    public void setAccountHolderId(String accountHolderId) {
        this.accountHolderId = accountHolderId;
    }

    public String getBeltId() {
        return beltId;
    }

    public void setBeltId(String beltId) {
        this.beltId = beltId;
    }

    public String getUniformSizeId() {
        return uniformSizeId;
    }

    public void setUniformSizeId(String uniformSizeId) {
        this.uniformSizeId = uniformSizeId;
    }

    public String getBeltSizeId() {
        return beltSizeId;
    }

    public void setBeltSizeId(String beltSizeId) {
        this.beltSizeId = beltSizeId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setPictureUploadedTimestamp(Date pictureUploadedTimestamp) {
        this.pictureUploadedTimestamp = pictureUploadedTimestamp;
    }

    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public boolean getIsStudent() {
        return isStudent;
    }

    public void setIsStudent(boolean isStudent) {
        this.isStudent = isStudent;
    }

    public boolean getIsTrueView() {
        return isTrueView;
    }

    public void setIsTrueView(boolean isTrueView) {
        this.isTrueView = isTrueView;
    }

    public void setIsInstructor(boolean isInstructor) {
        this.isInstructor = isInstructor;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsStudioAdmin(boolean isStudioAdmin) {
        this.isStudioAdmin = isStudioAdmin;
    }

    public void setIsAdministrator(boolean isAdministrator) {
        this.isAdministrator = isAdministrator;
    }

    public void setAccountState(String accountState) {
        this.accountState = accountState;
    }

    /**
     * Ids of the user's children, in the order added; empty, never null.
     */
    public List<String> getChildren() {
        // Returns the live list, so changes the caller makes to it show up in this user.
        return children;
    }

    /**
     * Appends without checking for duplicates; adding the same id twice lists it twice.
     */
    public void addChild(String childId) {
        children.add(childId);
    }

    /**
     * First and last name joined by a space; a missing part is left out.
     */
    public String getName() {
        // Traced cases: "X" and "Y" give "X Y"; "X" and null give "X"; null and "Y" give "Y"; both
        // null give "". An empty string is not treated as missing, so "" and "Y" give " Y".
        if (firstName == null)
            return lastName == null ? "" : lastName;
        return lastName == null ? firstName : firstName + " " + lastName;
    }

    /**
     * Whole years since the birthday, 0 when it is unknown.
     */
    public int getAge() {
        if (birthday == null)
            return 0;
        // now carries the current time of day and birth carries the stored birthday's time of day;
        // both use the default time zone.
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // First a plain year difference, then a correction if this year's anniversary is still
        // ahead. For example, born in month 8 of year Y with now in month 5 of year Y+14 gives 14;
        // the anniversary in month 8 is after now, so 13 is returned.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Calendar.add keeps the day within the target month, so a 29 February birthday lands on
        // 28 February in a non-leap year and counts from that day.
        birth.add(Calendar.YEAR, age);
        // after compares full instants, so on the anniversary day itself the new year counts only
        // once now has reached the birthday's time of day.
        if (birth.after(now))
            age--;
        return age;
    }

    /**
     * Account holders are the parents: the login reply and the holder's owner carry isParent.
     */
    public boolean isAccountHolder() {
        return isParent;
    }
}
