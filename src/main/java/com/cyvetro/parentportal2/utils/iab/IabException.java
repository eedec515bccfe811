package com.cyvetro.parentportal2.utils.iab;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
@SuppressWarnings("serial")
public class IabException extends Exception {
    IabResult mResult;

    /**
     * Wraps a result with no underlying cause; the exception message is taken from the result.
     */
    public IabException(final IabResult r) {
        this(r, null);
    }
    
    public IabException(final int response, final String message) {
        this(new IabResult(response, message));
    }
    
    /**
     * Every other constructor ends here, so mResult is always set and the message always comes
     * from r.
     */
    public IabException(final IabResult r, final Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    
    public IabException(final int response, final String message, final Exception cause) {
        this(new IabResult(response, message), cause);
    }


    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { 
        return mResult; 
    }
};
