package com.qualevik.sdk.authenticator.controller;

/**
 * How a capture ended: SUCCESS, or an error of the given type with its AuthenticatorError.
 */
public class CaptureCompleteResult {

    public static final String SUCCESS = "Success";
    public static final String CLIENT_ERROR = "ClientError";

    private final String type;
    private final AuthenticatorError error;

    public CaptureCompleteResult(String type, AuthenticatorError error) {
        this.type = type;
        this.error = error;
    }

    public String getType() {
        return type;
    }

    public AuthenticatorError getError() {
        return error;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(type);
    }
}
