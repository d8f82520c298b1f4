package com.pelmevan.confidentid.fido.model;

/**
 * A transaction authentication request: its ID, the UAF request and its status (PENDING while open).
 */
public class CreateAuthRequestResponse {
    private String authenticationRequestId;
    private String fidoAuthenticationRequest;
    private String authRequestStatus;

    public String getAuthenticationRequestId() {
        return authenticationRequestId;
    }

    public String getFidoAuthenticationRequest() {
        return fidoAuthenticationRequest;
    }

    public String getAuthRequestStatus() {
        return authRequestStatus;
    }
}
