package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * Where the app's chooser hands back the set of authenticators the user chose, or says that the user chose none.
 */
public interface IChooseAuthenticatorCallback {

    void onChooseAuthenticatorComplete(Authenticator[] authenticators);

    void onChooseAuthenticatorFailed(String message);
}
