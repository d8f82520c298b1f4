/*
 * Mutable holder that pairs an email address and transaction content with the code a user
 * submitted, each kept as a string and set and read directly with no validation.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * A class to represent an otp request.
 */
public class SubmitOfflineOTPRequest {

    private String emailAddress;
    private String secureTransactionContent;
    /**
     * Stored exactly as given, so no parsing, trimming or format check happens here.
     */
    private String submittedAuthenticationCode;

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getSecureTransactionContent() {
        return secureTransactionContent;
    }

    public String getSubmittedAuthenticationCode() {
        return submittedAuthenticationCode;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setSecureTransactionContent(String secureTransactionContent) {
        this.secureTransactionContent = secureTransactionContent;
    }

    public void setSubmittedAuthenticationCode(String submittedAuthenticationCode) {
        this.submittedAuthenticationCode = submittedAuthenticationCode;
    }
}
