package com.qualevik.fido.client.sdk.ui;

import com.qualevik.fido.client.sdk.core.impl.ClientComponents;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;

public class UIHelper {

    /** One of this client's authenticators, with its title and icon, marked registered or not. */
    public static AuthenticatorReg getAuthenticatorReg(String aaid, boolean isRegistered) {
        Authenticator authenticator = ClientComponents.getInstance().describe(aaid);
        return new AuthenticatorReg(authenticator, isRegistered);
    }
}
