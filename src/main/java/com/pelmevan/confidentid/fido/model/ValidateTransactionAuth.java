/*
 * Carries the values needed to check a transaction authentication: action code and content,
 * request id, a profile value, FIDO request and response strings, transaction content and its
 * content type, and a step-up flag. All state is plain mutable fields with paired accessors and no
 * validation, so callers decide which fields must be filled before the object is used.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * A class to represent a transaction authentication to validate.
 */
public class ValidateTransactionAuth {

    private String actionCode;
    private String actionContent;
    private String authenticationRequestId;
    private String cidProfile;
    private String fidoAuthenticationRequest;
    private String fidoAuthenticationResponse;
    /**
     * A primitive, so it reads false until setStepUpAuth(true) is called, unlike the string
     * fields, which start as null.
     */
    private boolean stepUpAuth;
    private String transactionContent;
    /**
     * Kept apart from transactionContent; nothing here checks that the two agree.
     */
    private String transactionContentType;

    public String getActionCode() {
        return actionCode;
    }

    public String getActionContent() {
        return actionContent;
    }

    public String getAuthenticationRequestId() {
        return authenticationRequestId;
    }
    public String getCidProfile() {
        return cidProfile;
    }

    public String getFidoAuthenticationRequest() {
        return fidoAuthenticationRequest;
    }

    public String getFidoAuthenticationResponse() {
        return fidoAuthenticationResponse;
    }

    public String getTransactionContent() {
        return transactionContent;
    }

    public String getTransactionContentType() {
        return transactionContentType;
    }

    /**
     * The is prefix on a boolean getter follows JavaBeans naming, so bean-style tools see a
     * property named stepUpAuth.
     */
    public boolean isStepUpAuth() {
        return stepUpAuth;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public void setActionContent(String actionContent) {
        this.actionContent = actionContent;
    }

    public void setAuthenticationRequestId(String authenticationRequestId) {
        this.authenticationRequestId = authenticationRequestId;
    }

    public void setCidProfile(String cidProfile) {
        this.cidProfile = cidProfile;
    }

    public void setFidoAuthenticationRequest(String fidoAuthenticationRequest) {
        this.fidoAuthenticationRequest = fidoAuthenticationRequest;
    }

    public void setFidoAuthenticationResponse(String fidoAuthenticationResponse) {
        this.fidoAuthenticationResponse = fidoAuthenticationResponse;
    }

    public void setStepUpAuth(boolean stepUpAuth) {
        this.stepUpAuth = stepUpAuth;
    }

    public void setTransactionContent(String transactionContent) {
        this.transactionContent = transactionContent;
    }

    public void setTransactionContentType(String transactionContentType) {
        this.transactionContentType = transactionContentType;
    }

}
