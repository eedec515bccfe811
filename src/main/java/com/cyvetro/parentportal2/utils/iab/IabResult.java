package com.cyvetro.parentportal2.utils.iab;

/**
 * Result of an in-app billing operation; only its message is read.
 */
public class IabResult {
    String mMessage;

    /**
     * The response code is dropped here; getMessage returns only the message passed in.
     */
    public IabResult(int response, String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
