package com.qualevik.fido.client.sdk.model;

/**
 * An authenticator a policy accepts, and whether the user already registered it.
 */
public class AuthenticatorReg extends Authenticator {

    private final boolean registered;

    public AuthenticatorReg(Authenticator authenticator, boolean registered) {
        super(authenticator.getAaid(), authenticator.getTitle(), authenticator.getDescription(), authenticator.getIcon());
        this.registered = registered;
    }

    public boolean isRegistered() {
        return registered;
    }
}
