/*
 * Wraps the outcome of a billing call as a response code and message. Success is decided only by
 * comparing the code with IabHelper.BILLING_RESPONSE_RESULT_OK, and failure is its exact negation.
 */
package com.obberio.antitheftalarm.iab;

/**
 * Result of an in-app billing operation: a billing response code and a message. Code 0
 * (BILLING_RESPONSE_RESULT_OK) is success, and any other code is a failure.
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
