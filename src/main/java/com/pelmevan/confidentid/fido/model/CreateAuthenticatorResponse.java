package com.pelmevan.confidentid.fido.model;

/**
 * The server's verdict on a registration response (fidoResponseCode 1200 is success).
 */
public class CreateAuthenticatorResponse {
    private String fidoRegistrationConfirmation;
    /**
     * An Integer, so a missing code reads as null, and unboxing it to compare with 1200 would
     * throw a NullPointerException.
     */
    private Integer fidoResponseCode;
    private String fidoResponseMsg;

    public String getFidoRegistrationConfirmation() {
        return fidoRegistrationConfirmation;
    }

    public Integer getFidoResponseCode() {
        return fidoResponseCode;
    }

    public String getFidoResponseMsg() {
        return fidoResponseMsg;
    }
}
