package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

import java.util.List;

/**
 * The FIDO UAF client. Every callback comes on the main thread; every operation asked before a successful
 * {@link #initialise} fails with {@link Error#NOT_INITIALISED}.
 */
public interface IFidoSdk {

    /** Which authenticators an authentication offers beyond the request's policy. */
    enum AuthenticatorFilter {
        /** No further filtering. */
        None,
        /** Only authenticators registered for the request's app. */
        Unregistered,
        /** As Unregistered, and only this client's embedded authenticators. */
        UnregisteredEmbedded
    }

    enum AuthenticatorChoiceUI {
        Standard
    }

    enum LockStatus {
        Unlocked, Locked
    }

    void initialise(Bundle configuration, CaptureFragmentFactory captureFragmentFactory,
                    IUafInitialiseCallback callback);

    DiscoveryData discover() throws UafProcessingException;

    void setAuthenticatorChoiceUI(AuthenticatorChoiceUI choiceUI);

    IUafCancellableClientOperation register(String uafRequest, IUafRegistrationExCallback callback);

    IUafCancellableClientOperation authenticate(String uafRequest, AuthenticatorFilter filter,
                                                AuthenticationCallback callback);

    void checkPolicy(String uafRequest, AuthenticatorFilter filter, IUafCheckPolicyCallback callback);

    void deregister(String uafRequest, IUafDeregistrationCallback callback);

    /** Removes every registration of the app ID (an exact match; "" matches none). */
    void reset(String appId, IUafDeregistrationCallback callback);

    /** Hands the server's result for a response to the client: 1200 keeps the keys it registered, any other code removes them. */
    void notifyUafResult(String uafResponse, short code);

    void notifyUafResult(String uafResponse, short code, INotifyUafResultCallback callback);

    AuthenticatorReg[] getMatchingAuthenticatorList(String policy, String username, String appId);

    /** The key IDs registered for a user of an app. */
    List<String> getKeys(String appId, String username);

    void unlock(String aaid, String username, String appId) throws UafProcessingException;

    void reenrol(String aaid, String username, String appId) throws UafProcessingException;

    LockStatus getLockStatus(String aaid);

    void setPushNotificationServiceToken(String token);
}
