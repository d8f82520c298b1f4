package com.qualevik.sdk.authenticator.capture;

/**
 * The rules a new passcode must meet.
 */
public interface IPasscodeRestrictionsManager {

    /** Why a passcode was refused. */
    interface PasscodeValidationError {
        String getMessage();
    }

    /** Null when the passcode meets the rules. */
    PasscodeValidationError validatePasscode(String passcode);
}
