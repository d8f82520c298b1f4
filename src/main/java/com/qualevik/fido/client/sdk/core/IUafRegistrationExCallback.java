package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;

/**
 * The app's side of a registration: it lets the user choose, relays an authenticator's data to the server, and
 * gets the registration response or the error.
 */
public interface IUafRegistrationExCallback {

    void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback);

    void onServerData(String serverData, IServerDataAuthenticateCallback callback);

    void onUafRegistrationComplete(String uafResponse);

    void onUafRegistrationFailed(Error error);

    void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle attemptResult);

    void onPagedUIAuthenticatorsReady(PagedUIAuthenticators authenticators);

    void onUserLockWarning();
}
