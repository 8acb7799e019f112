package com.obberio.antitheftalarm.iab;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an
 * associated IabResult (an error). To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Holds the error result that this exception reports.
     */
    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * Creates the exception from a response code and a message.
     *
     * @param response the result (error) of the failure
     * @param message  the message for the failure
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // The message comes from the result, so r must not be null.
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IAB Result (error) that this exception signals.
     *
     * @return The IAB Result that this exception signals.
     */
    public IabResult getResult() {
        return result;
    }
}
