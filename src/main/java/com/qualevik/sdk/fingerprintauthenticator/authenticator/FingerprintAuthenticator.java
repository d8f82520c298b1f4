package com.qualevik.sdk.fingerprintauthenticator.authenticator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.fingerprintauthenticator.R;
import com.qualevik.sdk.fingerprintauthenticator.controller.impl.FingerprintCaptureController;

/**
 * Fingerprint authenticator: the user proves presence with a finger enrolled in the device's settings, which the
 * platform's fingerprint sensor matches. It keeps no enrolment data of its own.
 */
public class FingerprintAuthenticator extends AbstractAuthenticator {

    @Override
    public String getID() {
        return "2b7d4e90-1c6a-4f35-a8d2-6e9f3b5a0102";
    }

    @Override
    public String getName() {
        return "Fingerprint";
    }

    @Override
    public String getDescription() {
        return "Fingerprint Authenticator";
    }

    @Override
    public int getVersionCode() {
        return 1;
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }

    @Override
    public Authenticator.Factor getFactor() {
        return Authenticator.Factor.FINGERPRINT;
    }

    /** Offered on a device with a fingerprint sensor. */
    @Override
    public boolean isSupported() {
        FingerprintManager manager = sensor();
        return manager != null && manager.isHardwareDetected();
    }

    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_authenticator_fingerprint);
    }

    @Override
    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.SOFTWARE;
    }

    @Override
    protected Class<?> getDefaultController() {
        return FingerprintCaptureController.class;
    }

    @Override
    protected boolean isEnrolled() {
        FingerprintManager manager = sensor();
        return manager != null && manager.hasEnrolledFingerprints();
    }

    @Override
    protected String[] getEncryptedFilenames() {
        return new String[0];
    }

    /** The fingerprints belong to the device's settings; there is nothing of this authenticator's to remove. */
    @Override
    protected void removeEnrolledData() {
    }

    private FingerprintManager sensor() {
        return getContext().getSystemService(FingerprintManager.class);
    }
}
