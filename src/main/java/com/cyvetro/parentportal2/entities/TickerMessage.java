/*
 * Plain holder for a ticker message with an id, its text and an active flag; isActive defaults to
 * false until setIsActive is called.
 */
package com.cyvetro.parentportal2.entities;

/**
 * A message scrolled in the studio ticker.
 */
public class TickerMessage {
    private String id;
    private String message;
    private boolean isActive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }
}
