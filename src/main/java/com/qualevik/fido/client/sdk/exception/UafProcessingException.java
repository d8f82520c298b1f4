/*
 * Wraps one Error in a checked exception whose message is that Error's own message text.
 */
package com.qualevik.fido.client.sdk.exception;

import com.qualevik.fido.client.sdk.core.Error;

public class UafProcessingException extends Exception {

    private final Error error;

    public UafProcessingException(Error error) {
        super(error.getMessage());
        this.error = error;
    }

    /**
     * Lets a caller recover the Error that caused the failure.
     */
    public Error getError() {
        return error;
    }
}
