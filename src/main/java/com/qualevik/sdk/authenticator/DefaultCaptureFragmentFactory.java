package com.qualevik.sdk.authenticator;

import com.qualevik.sdk.fingerprintauthenticator.ui.FingerprintCaptureFragment;

/**
 * The SDK's own capture screens. An app extends it to use its own screens for some factors.
 */
public class DefaultCaptureFragmentFactory implements CaptureFragmentFactory {

    @Override
    public Class<?> getAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type) {
        return null;
    }

    @Override
    public Class<?> getRegistrationFragment(Authenticator.Factor factor, Authenticator.Type type) {
        return factor == Authenticator.Factor.FINGERPRINT ? FingerprintCaptureFragment.class : null;
    }
}
