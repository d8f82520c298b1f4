/*
 * Holds three strings for a failed authentication attempt: a request id and the FIDO request and
 * response text, read and written through plain getters and setters with no checks.
 */
package com.pelmevan.confidentid.fido.model;

public class SubmitFailedAttemptResponse {

    /**
     * Each field stays null until its setter runs, and the setters accept null or empty strings
     * unchanged.
     */
    private String authenticationRequestId;
    private String fidoAuthenticationRequest;
    private String fidoAuthenticationResponse;

    public String getAuthenticationRequestId() {
        return authenticationRequestId;
    }

    public String getFidoAuthenticationRequest() {
        return fidoAuthenticationRequest;
    }

    public String getFidoAuthenticationResponse() {
        return fidoAuthenticationResponse;
    }

    public void setAuthenticationRequestId(String authenticationRequestId) {
        this.authenticationRequestId = authenticationRequestId;
    }

    public void setFidoAuthenticationRequest(String fidoAuthenticationRequest) {
        this.fidoAuthenticationRequest = fidoAuthenticationRequest;
    }

    public void setFidoAuthenticationResponse(String fidoAuthenticationResponse) {
        this.fidoAuthenticationResponse = fidoAuthenticationResponse;
    }
}
