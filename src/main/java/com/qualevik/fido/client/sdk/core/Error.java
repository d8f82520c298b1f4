package com.qualevik.fido.client.sdk.core;

/**
 * An error of the FIDO client: a code (the UAF client error codes where one applies) and a message for the user.
 */
public class Error {

    public static final Error USER_CANCELLED = new Error(0x03, "The user cancelled the operation.");
    public static final Error NO_SUITABLE_AUTHENTICATOR = new Error(0x05, "No suitable authenticator is available.");
    public static final Error PROTOCOL_ERROR = new Error(0x06, "The request is not a valid UAF message.");
    public static final Error UNTRUSTED_FACET_ID = new Error(0x07, "The request's app ID is not trusted.");
    public static final Error USER_NOT_RESPONSIVE = new Error(0x0E, "The user did not respond in time.");
    public static final Error USER_LOCKOUT = new Error(0x10, "The authenticator is locked.");
    public static final Error NOT_INITIALISED = new Error(0xFF, "The FIDO client is not initialised.");

    private final int code;
    private final String message;

    public Error(int code, String message) {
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
