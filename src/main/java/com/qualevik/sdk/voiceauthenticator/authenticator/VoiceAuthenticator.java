/*
 * Voice authenticator that picks its capture controller from configuration and keeps the enrolled
 * voice template under the key "daon.voice.template" in enrolment storage scoped by getID.
 * Enrolment is known only by that key existing; deregister and reset remove it along with the
 * voice counter and locale preferences before or after delegating to the base class. The callback
 * form of initialize wraps the inherited initialize and reports its outcome through the given
 * callback.
 */
package com.qualevik.sdk.voiceauthenticator.authenticator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.DynamicAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.authenticator.data.Storage;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.voiceauthenticator.R;
import com.qualevik.sdk.voiceauthenticator.controller.impl.AdosVoiceController;
import com.qualevik.sdk.voiceauthenticator.controller.impl.DaonVoiceController;

public class VoiceAuthenticator extends AbstractAuthenticator
        implements DynamicAuthenticator {

    @Override
    public boolean deregister(String userId, String tenantId,
            boolean excludeFactorFromAudit) throws Exception {
        // The template is deleted here only when excludeFactorFromAudit is true; the three
        // preferences are removed in every case.
        if (excludeFactorFromAudit) {
            StorageUtils.getEnrolmentStorage(getContext(), getID()).remove("daon.voice.template");
        }
        SharedPreference.remove(this.getContext(), "PREFS_DAON_VoiceCounter");
        SharedPreference.remove(this.getContext(), "PREFS_DAON_VoiceLocaleLanguage");
        SharedPreference.remove(this.getContext(), "PREFS_DAON_VoiceLocaleCountry");
        return super.deregister(userId, tenantId, excludeFactorFromAudit);
    }

    @Override
    protected Class<?> getDefaultController() {
        // With the configuration's "com.qualevik.sdk.voice.ados" set to "true" the server checks the voice samples.
        return Boolean.parseBoolean(getConfiguration().getString("com.qualevik.sdk.voice.ados"))
                ? AdosVoiceController.class : DaonVoiceController.class;
    }

    @Override
    protected String[] getEncryptedFilenames() {
        // Same key that isEnrolled, removeEnrolledData and reset use for the template.
        return new String[]{"daon.voice.template"};
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public Authenticator.Factor getFactor() {
        return Authenticator.Factor.VOICE;
    }

    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_authenticator_voice);
    }

    @Override
    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.SOFTWARE;
    }

    @Override
    public void initialize(Context context, Bundle extensions,
            CaptureFragmentFactory factory,
            DynamicAuthenticator.InitializeCallback callback) {
        // Any Throwable, including errors, from initialisation goes to onAuthenticatorInitFailure;
        // success is reported only after initialize returns normally.
        try {
            initialize(context, factory, extensions);
            callback.onAuthenticatorInitSuccess();
        } catch (Throwable throwable) {
            callback.onAuthenticatorInitFailure(throwable);
        }
    }

    @Override
    protected boolean isEnrolled() throws Exception {
        // Reads the same storage scope and key that enrolment removal clears, so deleting the
        // template makes this false.
        return StorageUtils.getEnrolmentStorage(getContext(), getID()).exists("daon.voice.template");
    }

    @Override
    protected void removeEnrolledData() throws Exception {
        StorageUtils.getEnrolmentStorage(getContext(), getID()).remove("daon.voice.template");
    }

    @Override
    public void reset() throws Exception {
        // Base reset runs first; then the template, the three enrolment sample entries and the
        // voice preferences are removed.
        super.reset();
        Storage storage = StorageUtils.getEnrolmentStorage(getContext(), getID());
        storage.remove("daon.voice.template");
        storage.remove("daon.voice.enrollment.sample1");
        storage.remove("daon.voice.enrollment.sample2");
        storage.remove("daon.voice.enrollment.sample3");
        SharedPreference.remove(this.getContext(), "PREFS_DAON_VoiceCounter");
        SharedPreference.remove(this.getContext(), "PREFS_DAON_VoiceLocaleLanguage");
        SharedPreference.remove(this.getContext(), "PREFS_DAON_VoiceLocaleCountry");
    }

    @Override
    public String getDescription() {
        return "Daon Voice Authenticator";
    }

    @Override
    public String getID() {
        // Fixed identifier that also scopes the enrolment storage used by isEnrolled, deregister
        // and reset.
        return "07e5ffff-bec2-45f6-be4e-35577dae234c";
    }

    @Override
    public String getName() {
        return "Daon Voice";
    }

    @Override
    public int getVersionCode() {
        return 2;
    }

    @Override
    public String getVersionName() {
        return "1.1.0.0";
    }

}
