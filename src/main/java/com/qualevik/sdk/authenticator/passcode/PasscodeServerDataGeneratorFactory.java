package com.qualevik.sdk.authenticator.passcode;

/**
 * Gives the passcode data generator of an authenticator: SRP-6a.
 */
public class PasscodeServerDataGeneratorFactory {

    public static PasscodeServerDataGenerator create(String authenticatorId) {
        return new SrpPasscodeDataGenerator();
    }
}
