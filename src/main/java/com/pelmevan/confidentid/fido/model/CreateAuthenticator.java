package com.pelmevan.confidentid.fido.model;

/**
 * A registration response for the server to verify, with the ID of the registration request it answers.
 */
public class CreateAuthenticator {
    private String registrationChallengeId;
    private String fidoRegistrationResponse;

    public void setRegistrationChallengeId(String registrationChallengeId) {
        this.registrationChallengeId = registrationChallengeId;
    }

    public String getFidoRegistrationResponse() {
        return fidoRegistrationResponse;
    }

    public void setFidoRegistrationResponse(String fidoRegistrationResponse) {
        this.fidoRegistrationResponse = fidoRegistrationResponse;
    }
}
