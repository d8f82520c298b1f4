/*
 * Provides a palm authenticator that starts the palm engine with a license key taken from its
 * configuration. It keeps enrolment for the fixed user "user1" in two places: the engine's stored
 * model and left and right palm preference flags. isEnrolled needs both a flag and a model.
 * removeEnrolledData deletes the model and clears both flags. reset, reenroll and deregister build
 * on that deletion and also clear the stored counter preferences.
 */
package com.qualevik.sdk.palmauthenticator.authenticator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.DynamicAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.palmauthenticator.R;
import com.qualevik.sdk.palmauthenticator.controller.impl.PalmCaptureController;
import com.qualevik.sdk.palmauthenticator.palmApi.PalmEngine;
import com.qualevik.sdk.palmauthenticator.palmApi.PalmInitCallback;
import com.qualevik.sdk.palmauthenticator.util.SharedPreferenceHelper;

public class PalmAuthenticator extends AbstractAuthenticator implements DynamicAuthenticator {

    @Override
    public String getID() {
        return "9934df64-b345-fa56-3aa2-a5d43bc367aa";
    }

    @Override
    public String getDescription() {
        return "Daon Palm Authenticator";
    }

    @Override
    public String getName() {
        return "Daon Palm";
    }

    @Override
    public int getVersionCode() {
        return 2;
    }

    @Override
    public String getVersionName() {
        return "1.1.0.0";
    }

    @Override
    public Authenticator.Factor getFactor() {
        return Authenticator.Factor.HAND;
    }

    @Override
    public boolean isSupported() {
            return true;
    }

    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ic_authenticator_palm);
    }

    @Override
    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.SOFTWARE;
    }

    @Override
    protected Class<?> getDefaultController() {
        return PalmCaptureController.class;
    }

    @Override
    public void initialize(Context context, Bundle config, CaptureFragmentFactory factory,
                           DynamicAuthenticator.InitializeCallback callback) {
        try {
            // If config is null, this call throws, and the catch below reports the exception
            // through onAuthenticatorInitFailure.
            String licenseKey = config.getString("com.qualevik.sdk.hand.license.key");
            // The base initialization runs before the engine is started, so context and factory
            // are set even if engine start later fails.
            initialize(context, factory, config);
            if (licenseKey == null || licenseKey.isEmpty()) {
                // A null or empty key is replaced by a fixed fallback string, so
                // PalmEngine.initialize never receives null.
                licenseKey = "YOUR_PALM_LICENSE_KEY";
            }
            // Success or failure comes back through PalmInitCallback, possibly after this method
            // returns. Errors thrown synchronously are caught below instead.
            PalmEngine.initialize(licenseKey, new PalmInitCallback() {
                @Override
                public void onSuccess() {
                    Log.d("DAON", "PalmAuthenticator init success");
                    callback.onAuthenticatorInitSuccess ();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    callback.onAuthenticatorInitFailure (throwable);
                }
            });
        } catch (final Throwable throwable) {
            callback.onAuthenticatorInitFailure (throwable);
        }

    }

    @Override
    protected boolean isEnrolled() {
        boolean isRightPalmEnabled = SharedPreferenceHelper.isRightPalmEnabled(getContext(),"user1");
        boolean isLeftPalmEnabled = SharedPreferenceHelper.isLeftPalmEnabled(getContext(), "user1");
        // The || short-circuits the engine query: with neither palm flag set, the result is false
        // and PalmEngine.isEnrolled is never called.
        if (isRightPalmEnabled || isLeftPalmEnabled){
            return PalmEngine.isEnrolled(getContext(), "user1");
        }
        return false;
    }


    @Override
    protected String[] getEncryptedFilenames() {
        return new String[0];
    }

    @Override
    protected void removeEnrolledData() {
        // The engine model is deleted first, then both palm flags are cleared, so isEnrolled
        // reports false afterwards.
        PalmEngine.deleteModel(getContext(), "user1");
        Log.d("NKS_TEST", "PalmAuthenticator removeEnrolledData after deleteModel");
        SharedPreferenceHelper.setRightPalmEnabled(getContext(), false, "user1");
        SharedPreferenceHelper.setLeftPalmEnabled(getContext(), false, "user1");
    }

    @Override
    public void reset() throws Exception {
        // Base reset runs first. If it throws, enrolled data and counters stay in place.
        super.reset();
        removeEnrolledData();
        SharedPreference.remove (getContext(), "PREFS_DAON_PalmAuthCounter");
        SharedPreference.remove (getContext(), "PREFS_DAON_PalmRegCounter");
    }

    @Override
    public boolean reenroll(String credId) throws Exception {
        // Local palm data is removed only when the base class reports that the credential exists.
        boolean credExists = super.reenroll(credId);
        if (credExists) {
            removeEnrolledData();
        }
        return credExists;
    }

    @Override
    public boolean deregister(String regId, String credId, boolean credExist) throws Exception {
        Log.d("NKS_TEST", "PalmAuthenticator deregister");
        // Palm data is removed only when credExist is true. The auth counter is always cleared,
        // while the registration counter is left as is.
        if (credExist) {
            removeEnrolledData();
        }
        SharedPreference.remove (getContext(), "PREFS_DAON_PalmAuthCounter");
        // The base deregistration runs last, after the local data has been cleared.
        return super.deregister(regId, credId, credExist);
    }

}
