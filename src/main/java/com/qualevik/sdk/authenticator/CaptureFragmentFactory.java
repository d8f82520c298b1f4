package com.qualevik.sdk.authenticator;

/**
 * Chooses the screen (a fragment class with a public no-argument constructor) that captures a factor.
 */
public interface CaptureFragmentFactory {

    Class<?> getAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type);

    Class<?> getRegistrationFragment(Authenticator.Factor factor, Authenticator.Type type);
}
