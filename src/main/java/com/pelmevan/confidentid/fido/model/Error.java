package com.pelmevan.confidentid.fido.model;

/**
 * An error answered by the relying-party server ({"code", "message"}), or one of the app's own for a failed
 * connection (negative codes).
 */
public class Error {
    /** What the server answers for an unknown or expired session. */
    public static final Error EXPIRED_SESSION = new Error(110, "The specified session has expired");

    private int code;
    private String message;

    public Error() {
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
