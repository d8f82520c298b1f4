/*
 * Wraps the array of authenticators that discovery found; the constructor stores the array and the
 * getter returns that same array, without copying.
 */
package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * What discovery finds: the authenticators this client can use.
 */
public class DiscoveryData {

    private final Authenticator[] availableAuthenticators;

    public DiscoveryData(Authenticator[] availableAuthenticators) {
        this.availableAuthenticators = availableAuthenticators;
    }

    public Authenticator[] getAvailableAuthenticators() {
        return availableAuthenticators;
    }
}
