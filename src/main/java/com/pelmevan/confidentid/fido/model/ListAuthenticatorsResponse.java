/*
 * Holds an array of AuthenticatorInfo; the getter returns the stored array itself.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * The user's registered authenticators.
 */
public class ListAuthenticatorsResponse {
    private AuthenticatorInfo[] authenticatorInfoList;

    public AuthenticatorInfo[] getAuthenticatorInfoList() {
        return authenticatorInfoList;
    }
}
