package com.qualevik.sdk.authenticator.controller;

/**
 * An error of a capture: a code and a message the user can read.
 */
public class AuthenticatorError {

    private final int code;
    private final String message;

    public AuthenticatorError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
