/*
 * A User whose isStudent flag is set to true when it is built.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

/**
 * Student class
 */
public class Student extends User implements Serializable{
    public Student() {
        isStudent = true;
    }
}
