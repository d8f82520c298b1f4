/*
 * Wraps a single AuthenticatorInfo, which stays null if never set.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * One registered authenticator.
 */
public class GetAuthenticatorResponse {
    private AuthenticatorInfo authenticatorInfo;

    public AuthenticatorInfo getAuthenticatorInfo() {
        return authenticatorInfo;
    }
}
