package com.qualevik.sdk.authenticator;

/**
 * Marks a controller whose verification attempts count towards the authenticator's lock-out.
 */
public interface VerificationAttemptParameters {
}
