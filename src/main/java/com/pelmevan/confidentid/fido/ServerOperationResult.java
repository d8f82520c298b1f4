package com.pelmevan.confidentid.fido;

import com.pelmevan.confidentid.fido.model.Error;

/**
 * The outcome of a call to the relying-party server: its response (which may be empty), or the error.
 */
public class ServerOperationResult<T> {

    private final T response;
    private final Error error;
    private final boolean successful;

    public ServerOperationResult(T response) {
        this.response = response;
        this.error = null;
        this.successful = true;
    }

    public ServerOperationResult(Error error) {
        this.response = null;
        this.error = error;
        this.successful = false;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResponse() {
        return response;
    }

    public Error getError() {
        return error;
    }
}
