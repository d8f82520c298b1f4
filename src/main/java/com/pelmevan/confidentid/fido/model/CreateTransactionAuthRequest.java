/*
 * Collects the content and description of a transaction to be authenticated, plus an action code
 * and its content; it has only setters, so the caller fills each field it needs and the rest stay
 * null.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * A request for a step-up authentication of a transaction.
 */
public class CreateTransactionAuthRequest {
    private String transactionContentType;
    private String transactionContent;
    /**
     * A primitive, so it is false unless setStepUpAuth(true) is called.
     */
    private boolean stepUpAuth;
    private String transactionDescription;
    private String actionCode;
    private String actionContent;

    public void setTransactionContentType(String transactionContentType) {
        this.transactionContentType = transactionContentType;
    }

    public void setTransactionContent(String transactionContent) {
        this.transactionContent = transactionContent;
    }

    public void setStepUpAuth(boolean stepUpAuth) {
        this.stepUpAuth = stepUpAuth;
    }

    public void setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public void setActionContent(String actionContent) {
        this.actionContent = actionContent;
    }
}
