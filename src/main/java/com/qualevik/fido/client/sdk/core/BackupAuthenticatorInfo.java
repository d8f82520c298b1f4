package com.qualevik.fido.client.sdk.core;

/**
 * Offered through {@link AuthenticationCallback#onChooseBackupAuthenticator} when an authenticator the user chose
 * cannot be used and another may be used instead. This client has no backup authenticators, so it never offers one.
 */
public class BackupAuthenticatorInfo {
}
