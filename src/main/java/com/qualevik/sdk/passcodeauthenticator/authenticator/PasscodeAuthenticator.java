/*
 * Describes the passcode authenticator to the framework and ties it to its enrolled secret, the
 * hash file named by the controller's SECRET constant in enrolment storage keyed by this
 * authenticator's ID. Enrolment is judged by whether that file exists, and re-enrolment or
 * deregistration removes it. The capture controller is chosen from the configuration each time one
 * is needed.
 */
package com.qualevik.sdk.passcodeauthenticator.authenticator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.passcodeauthenticator.R;
import com.qualevik.sdk.passcodeauthenticator.controller.impl.PasscodeCaptureController;
import com.qualevik.sdk.passcodeauthenticator.controller.impl.SrpPasscodeCaptureController;

/**
 * Passcode authenticator: the user proves knowledge of a passcode enrolled on this device.
 */
public class PasscodeAuthenticator extends AbstractAuthenticator {

    @Override
    public String getID() {
        return "5f0c7a9e-3b1d-4c62-9e8a-2d4f6b1c0302";
    }

    @Override
    public String getName() {
        return "Passcode";
    }

    @Override
    public String getDescription() {
        return "Passcode Authenticator";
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
        return Authenticator.Factor.PASSCODE;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_authenticator_passcode);
    }

    @Override
    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.SOFTWARE;
    }

    /** On the device, or checked by the server with SRP-6a when the configuration asks for ADoS passcode version 2. */
    @Override
    protected Class<?> getDefaultController() {
        // Any value other than the string "2", including a missing one, selects the on-device
        // controller.
        return "2".equals(getConfiguration().getString("com.qualevik.sdk.passcode.ados.version"))
                ? SrpPasscodeCaptureController.class : PasscodeCaptureController.class;
    }

    @Override
    protected boolean isEnrolled() throws Exception {
        // The storage is looked up by getID(), so a subclass that overrides the ID gets its own
        // secret file.
        return StorageUtils.getEnrolmentStorage(getContext(), getID()).exists(PasscodeCaptureController.SECRET);
    }

    @Override
    protected String[] getEncryptedFilenames() {
        // Only the single secret file is listed for encryption.
        return new String[]{PasscodeCaptureController.SECRET};
    }

    @Override
    protected void removeEnrolledData() throws Exception {
        StorageUtils.getEnrolmentStorage(getContext(), getID()).remove(PasscodeCaptureController.SECRET);
    }

    @Override
    public boolean reenroll(String credentialId) throws Exception {
        // The secret is removed only after the superclass reports success; on false the old
        // passcode stays in place.
        boolean enrolled = super.reenroll(credentialId);
        if (enrolled) {
            removeEnrolledData();
        }
        return enrolled;
    }

    @Override
    public boolean deregister(String registrationId, String credentialId, boolean credentialExists) throws Exception {
        // Local data goes first, and only when the credential exists; if the removal throws, the
        // superclass deregistration is never reached.
        if (credentialExists) {
            removeEnrolledData();
        }
        return super.deregister(registrationId, credentialId, credentialExists);
    }
}
