package com.pelmevan.confidentid.fido.model;

/**
 * The server's verdict on an authentication response (fidoResponseCode 1200 is success) with what the action gives back.
 */
public class ValidateTransactionAuthResponse {
    private String fidoAuthenticationResponse;
    private Integer fidoResponseCode;
    private String fidoResponseMsg;
    private String actionResponseContent;

    public String getFidoAuthenticationResponse() {
        return fidoAuthenticationResponse;
    }

    public Integer getFidoResponseCode() {
        return fidoResponseCode;
    }

    public String getFidoResponseMsg() {
        return fidoResponseMsg;
    }

    public String getActionResponseContent() {
        return actionResponseContent;
    }
}
