/*
 * A User with isParent set to true on construction.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

public class Parent extends User implements Serializable {
    public Parent() {
        isParent = true;
    }
}
