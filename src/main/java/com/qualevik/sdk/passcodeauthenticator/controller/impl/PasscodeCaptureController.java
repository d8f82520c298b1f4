/*
 * Turns a passcode into a stored record and checks later entries against it. enrol rejects a
 * secret that is too short, draws a 16-byte random salt, derives a PBKDF2-HMAC-SHA256 hash and
 * writes "salt:hash" in Base64; verify reads that record, rehashes the entry with the stored salt
 * and compares the two. Both report only through the listener passed in, and subclasses change
 * just the counter ID and the messages.
 */
package com.qualevik.sdk.passcodeauthenticator.controller.impl;

import android.os.Bundle;
import android.util.Base64;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseClientCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.data.Storage;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.passcodeauthenticator.R;
import com.qualevik.sdk.passcodeauthenticator.controller.PasscodeControllerProtocol;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Enrols a passcode as a salted PBKDF2 hash in the authenticator's enrolment storage, and checks an entered one
 * against it; a wrong one is a failed attempt that the FIDO client counts towards the lock-out.
 */
public class PasscodeCaptureController extends BaseClientCaptureController implements PasscodeControllerProtocol {

    /** The name of the enrolled secret in the enrolment storage. */
    public static final String SECRET = "secret.hash";
    private static final int ERROR_TOO_SHORT = 1404;
    private static final int ERROR_NOT_MATCHED = 1401;
    private static final int ITERATIONS = 10000;

    @Override
    public int getMinimumLength() {
        // The minimum comes from the "minimum.length" extension, and is 4 when that extension is
        // absent.
        return getIntegerExtension("minimum.length", 4);
    }

    @Override
    protected String getCounterStorageId() {
        // Subclasses return their own ID, which keeps their failure counts apart from the
        // passcode's.
        return "PREFS_PasscodeAuthCounter";
    }

    /** The message for a secret shorter than the minimum; a pattern says it in its own words. */
    protected String getTooShortMessage() {
        return getContext().getString(R.string.passcode_too_short, getMinimumLength());
    }

    protected String getNotMatchedMessage() {
        return getContext().getString(R.string.passcode_not_matched);
    }

    @Override
    public void enrol(char[] secret, CaptureCompleteListener listener) {
        // Example: with the default minimum of 4, a 3-character entry fails here before any salt
        // is drawn or anything is written to storage.
        if (secret.length < getMinimumLength()) {
            notifyAttemptFailed(new AuthenticatorError(ERROR_TOO_SHORT, getTooShortMessage()), listener);
            return;
        }
        try {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // Base64 without line breaks leaves ':' as the only separator, since the Base64
            // alphabet has no colon.
            storage().write(SECRET, Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(hash(secret, salt), Base64.NO_WRAP));
            completeCapture(listener);
        } catch (Exception e) {
            throwCaptureCompleteException(e, e.getMessage(), listener);
        }
    }

    @Override
    public void verify(char[] secret, CaptureCompleteListener listener) {
        try {
            String stored = storage().read(SECRET);
            // No record means nothing is enrolled; this is reported as a client error rather than
            // through the failed-attempt path.
            if (stored == null) {
                throwCaptureCompleteClientError(new AuthenticatorError(ERROR_NOT_MATCHED, "No passcode is enrolled."), listener);
                return;
            }
            String[] parts = stored.split(":");
            byte[] expected = Base64.decode(parts[1], Base64.NO_WRAP);
            // Part 0 is the salt and part 1 the expected hash; the two arrays must match in length
            // and in every byte.
            if (MessageDigest.isEqual(expected, hash(secret, Base64.decode(parts[0], Base64.NO_WRAP)))) {
                completeCapture(listener);
            } else {
                Bundle attempt = new Bundle();
                attempt.putInt("errorCode", ERROR_NOT_MATCHED);
                onAttemptFailed(attempt, new AuthenticatorError(ERROR_NOT_MATCHED, getNotMatchedMessage()), listener);
            }
        } catch (Exception e) {
            throwCaptureCompleteException(e, e.getMessage(), listener);
        }
    }

    private Storage storage() {
        return StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorId());
    }

    private static byte[] hash(char[] secret, byte[] salt) throws Exception {
        // 256 is the key length in bits, so the hash is 32 bytes.
        PBEKeySpec spec = new PBEKeySpec(secret, salt, ITERATIONS, 256);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } finally {
            // Clears the spec's copy of the secret whether the derivation succeeds or throws.
            spec.clearPassword();
        }
    }
}
