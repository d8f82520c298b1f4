/*
 * Collects the details of one failed verification attempt through setters only: the user's email
 * address, attempt number, attempts remaining, global attempt count, lock status, error code,
 * score, user auth key ID and authentication request ID.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * A failed verification attempt during a transaction authentication.
 */
public class SubmitFailedAttemptRequest {
    private String emailAddress;
    /**
     * Counts and the score are strings like every field here, so callers turn numbers into text
     * before setting them.
     */
    private String attempt;
    private String attemptsRemaining;
    private String globalAttempt;
    private String lockStatus;
    private String errorCode;
    private String score;
    private String userAuthKeyId;
    private String authenticationRequestId;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setAttempt(String attempt) {
        this.attempt = attempt;
    }

    public void setAttemptsRemaining(String attemptsRemaining) {
        this.attemptsRemaining = attemptsRemaining;
    }

    public void setGlobalAttempt(String globalAttempt) {
        this.globalAttempt = globalAttempt;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUserAuthKeyId(String userAuthKeyId) {
        this.userAuthKeyId = userAuthKeyId;
    }

    public void setAuthenticationRequestId(String authenticationRequestId) {
        this.authenticationRequestId = authenticationRequestId;
    }
}
