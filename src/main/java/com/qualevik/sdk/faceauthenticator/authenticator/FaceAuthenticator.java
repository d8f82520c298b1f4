/*
 * Describes the face authenticator to the SDK's framework: a fixed identity, version and icon,
 * availability tied to a front camera, and FaceCaptureController as its controller. Its enrolment
 * is the face template that the controller stores under TEMPLATE in this authenticator's enrolment
 * storage. The enrolment check, removal, re-enrolment and deregistration all act on that one
 * entry.
 */
package com.qualevik.sdk.faceauthenticator.authenticator;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.faceauthenticator.R;
import com.qualevik.sdk.faceauthenticator.controller.impl.FaceCaptureController;

/**
 * Face authenticator: the user's face, seen by the front camera, is enrolled on this device and checked against it.
 */
public class FaceAuthenticator extends AbstractAuthenticator {

    @Override
    public String getID() {
        // isEnrolled and removeEnrolledData look up the enrolment storage by this ID, so it must
        // stay the same for a stored template to be found.
        return "7e4a2c18-5d3f-4b96-9c71-0f8e6d2b0205";
    }

    @Override
    public String getName() {
        return "Face";
    }

    @Override
    public String getDescription() {
        return "Face Authenticator";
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
        return Authenticator.Factor.FACE;
    }

    /** Offered on a device with a front camera. */
    @Override
    public boolean isSupported() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_authenticator_face);
    }

    @Override
    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.SOFTWARE;
    }

    @Override
    protected Class<?> getDefaultController() {
        return FaceCaptureController.class;
    }

    @Override
    protected boolean isEnrolled() throws Exception {
        // Only the template's presence is checked, not its content.
        return StorageUtils.getEnrolmentStorage(getContext(), getID()).exists(FaceCaptureController.TEMPLATE);
    }

    @Override
    protected String[] getEncryptedFilenames() {
        // Lists the template as this authenticator's only encrypted file.
        return new String[]{FaceCaptureController.TEMPLATE};
    }

    @Override
    protected void removeEnrolledData() throws Exception {
        StorageUtils.getEnrolmentStorage(getContext(), getID()).remove(FaceCaptureController.TEMPLATE);
    }

    @Override
    public boolean reenroll(String credentialId) throws Exception {
        // The old template is removed only when the base class reports success, so a failed
        // re-enrolment keeps the face already enrolled.
        boolean enrolled = super.reenroll(credentialId);
        if (enrolled) {
            removeEnrolledData();
        }
        return enrolled;
    }

    @Override
    public boolean deregister(String registrationId, String credentialId, boolean credentialExists) throws Exception {
        // The template is removed before the base deregistration runs, and only when the
        // credential still exists. An exception here skips the base call.
        if (credentialExists) {
            removeEnrolledData();
        }
        return super.deregister(registrationId, credentialId, credentialExists);
    }
}
