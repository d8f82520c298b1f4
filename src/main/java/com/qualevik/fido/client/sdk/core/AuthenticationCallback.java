package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;

/**
 * The app's side of an authentication: it lets the user choose an account and an authenticator, shows the
 * transaction, relays an authenticator's data to the server, and gets the authentication response or the error.
 */
public abstract class AuthenticationCallback {

    public abstract void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback);

    public abstract void chooseAccount(AccountInfo[] accounts, IChooseAccountCallback callback);

    public abstract void displayTransaction(Transaction transaction, IDisplayTransactionCallback callback);

    public abstract void onPagedUIAuthenticatorsReady(PagedUIAuthenticators authenticators);

    public abstract void onChooseBackupAuthenticator(BackupAuthenticatorInfo info);

    public abstract void onServerData(String serverData, IServerDataAuthenticateCallback callback);

    public abstract void onUafAuthenticationComplete(String uafResponse);

    public abstract void onUafAuthenticationFailed(Error error);

    /** A failed verification attempt; the bundle says how many attempts are left and whether the authenticator locked. */
    public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle attemptResult) {
    }
}
