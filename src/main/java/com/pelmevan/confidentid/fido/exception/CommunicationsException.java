package com.pelmevan.confidentid.fido.exception;

import com.pelmevan.confidentid.fido.model.Error;

/**
 * The relying-party server could not be reached (a bad URL, no connection, an HTTPS failure).
 */
public class CommunicationsException extends RuntimeException {

    private final Error error;

    public CommunicationsException(Error error) {
        this.error = error;
    }

    public Error getError() {
        return error;
    }
}
