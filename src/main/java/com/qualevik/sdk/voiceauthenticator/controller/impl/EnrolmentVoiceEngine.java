/*
 * Enrolment-mode engine that takes the voice language and country from the device default locale,
 * then runs the shared initialization in AbstractVoiceController.
 */
package com.qualevik.sdk.voiceauthenticator.controller.impl;

import android.content.Context;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.voiceauthenticator.controller.VoiceControllerProtocol;

import java.util.Locale;

public class EnrolmentVoiceEngine extends AbstractVoiceController {

    EnrolmentVoiceEngine(CaptureControllerProtocol captureController, Context context) {
        super(captureController, context);
    }

    @Override
    protected void startInitialization(VoiceControllerProtocol.VoiceInitializedListener listener, final CaptureCompleteListener captureCompleteListener) {
        // The locale is set only while initialization is incomplete; a failure goes to
        // notifyInitError, and the shared initialization is skipped.
        if (!isInitializationComplete()) {
            try {
                setLanguage(Locale.getDefault().getLanguage());
                setLocale(Locale.getDefault().getCountry());
            } catch (Exception e) {
                notifyInitError(e);
                return;
            }
        }
        super.startInitialization(listener, captureCompleteListener);
    }
}
