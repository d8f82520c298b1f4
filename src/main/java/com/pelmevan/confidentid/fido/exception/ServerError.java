package com.pelmevan.confidentid.fido.exception;

import com.pelmevan.confidentid.fido.model.Error;

/**
 * An error the relying-party server answered. An answer with no readable error becomes an unknown server error.
 */
public class ServerError extends RuntimeException {

    private final Error error;

    public ServerError(Error error) {
        this.error = error != null ? error : new Error(-4, "Unknown server error");
    }

    public Error getError() {
        return error;
    }
}
