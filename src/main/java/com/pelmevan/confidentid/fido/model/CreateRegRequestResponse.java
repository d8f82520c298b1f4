package com.pelmevan.confidentid.fido.model;

/**
 * A registration request: its ID and the UAF request.
 */
public class CreateRegRequestResponse {
    private String registrationRequestId;
    private String fidoRegistrationRequest;

    public String getRegistrationRequestId() {
        return registrationRequestId;
    }

    public String getFidoRegistrationRequest() {
        return fidoRegistrationRequest;
    }
}
