// Stand-in for com.facebook.SessionState of the Facebook Android SDK 3 (its sign-in), which cannot be had here.
package com.facebook;

/**
 * Lacks the SDK's OPENING, OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED
}
