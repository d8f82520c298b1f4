package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.core.impl.FidoSdk;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;

/**
 * Makes authentication requests on the device, without asking the server for one.
 */
public class SingleShotAuthenticationRequest {

    /** A request accepting any key the user has registered for the app; fails when there is none. */
    public static SingleShotRequest createUserAuthWithAllRegisteredAuthenticators(String appId, String username)
            throws UafProcessingException {
        return new SingleShotRequest(FidoSdk.requestForRegisteredKeys(appId, username));
    }
}
