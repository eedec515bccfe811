/*
 * A User that sets isInstructor on construction; getId and setId read and write the inherited
 * userId.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

public class Instructor extends User implements Serializable {
    public Instructor() {
        super();
        isInstructor = true;
    }

    public String getId() {
        return userId;
    }

    public void setId(String id) {
        userId = id;
    }


}
