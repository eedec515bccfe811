/*
 * Serializable user profile holding the user, payment details and a cached list of student
 * progress records. getStudentProgressIdList builds a comma-separated id list from the user's
 * children and, for a student, from the user's own id. isNeedToLoadStudentProgresses compares that
 * list with the cache to tell whether progress records still have to be fetched, and
 * updateStudentProgressList refills the cache.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * User profile
 *
 */
public class AccountHolder implements Serializable
{
    private String id;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private String paymentMethod;

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    private String paymentOption;

    public String getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    private String creditCard4LastLetters;

    public String getCreditCard4LastLetters() {
        return creditCard4LastLetters;
    }

    public void setCreditCard4LastLetters(String creditCard4LastLetters) {
        this.creditCard4LastLetters = creditCard4LastLetters;
    }

    Date creditCardExpiredDate;

    public Date getCreditCardExpiredDate() {
        return creditCardExpiredDate;
    }

    public void setCreditCardExpiredDate(Date creditCardExpiredDate) {
        this.creditCardExpiredDate = creditCardExpiredDate;
    }

    List<StudentProgress> studentProgressList = new ArrayList<StudentProgress>();

    /**
     * Replaces the contents rather than the reference, so a list obtained earlier from
     * getStudentProgressList sees the new records.
     */
    public void updateStudentProgressList(List<StudentProgress> studentProgressList) {
        this.studentProgressList.clear();
        this.studentProgressList.addAll(studentProgressList);
    }

    public List<StudentProgress> getStudentProgressList() {
        return studentProgressList;
    }

    /**
     * True only when nothing is cached yet and at least one id exists; a user with no children who
     * is not a student never needs a load.
     */
    public boolean isNeedToLoadStudentProgresses() {
        return studentProgressList.size() == 0 && getStudentProgressIdList().length() > 0;
    }

    /**
     * The user must be set. Children come first, then the user's own id if the user is a student;
     * e.g. children "a" and "b" plus student id "c" give "a,b,c", and with no ids at all the
     * result is "".
     */
    public String getStudentProgressIdList() {
        String list = "";
        if (user.getChildren().size() > 0) {
            for (String userId : user.getChildren()) {
                list += userId + ",";
            }
        }

        if (user.getIsStudent())
            list += user.getUserId() + ",";

        // Drop the trailing comma
        if (!list.equals(""))
            list = list.substring(0, list.length() - 1);

        return list;
    }

}
