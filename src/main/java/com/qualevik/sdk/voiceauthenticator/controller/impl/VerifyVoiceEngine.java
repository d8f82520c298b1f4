/*
 * Verification-mode engine that restores the language and country saved at enrolment, resolves the
 * recognition threshold and enforces a timeout. On first initialization it reads the saved locale
 * from the key pair matching the controller type, falls back to the device default locale, and
 * sets the threshold and timeout length. Starting initialization or recording reschedules one
 * pending timeout on the engine's handler, and stopRecording cancels it. If the timeout fires,
 * recording stops and the capture ends with a timeout error.
 */
package com.qualevik.sdk.voiceauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.voiceauthenticator.R;
import com.qualevik.sdk.voiceauthenticator.VoiceExtensions;
import com.qualevik.sdk.voiceauthenticator.controller.VoiceControllerProtocol;

import java.util.Locale;

public class VerifyVoiceEngine extends AbstractVoiceController {

    /**
     * Set from the recognition-timeout extension on first initialization and reused afterwards; it
     * stays 0 until then.
     */
    private long timeoutMillis;
    /**
     * Tracks whether timeoutRunnable is posted, so cancelTimeout only removes a callback that
     * exists.
     */
    private boolean timeoutScheduled = false;
    /**
     * Set on every startInitialization call so the timeout reports to the latest capture listener.
     */
    private CaptureCompleteListener captureListener;

    VerifyVoiceEngine(CaptureControllerProtocol captureController, Context context) {
        super(captureController, context);
    }

    @Override
    void startRecordingTimer(VoiceControllerProtocol.RecordingTimeoutListener listener) {
        // Each recording start restarts the full timeout window.
        scheduleTimeout();
        super.startRecordingTimer(listener);
    }

    @Override
    void stopRecording() {
        cancelTimeout();
        super.stopRecording();
    }

    @Override
    protected void startInitialization(VoiceControllerProtocol.VoiceInitializedListener listener, final CaptureCompleteListener captureCompleteListener) {

        captureListener = captureCompleteListener;

        if (!isInitializationComplete()) {
            try {
                // STANDARD controllers read the keys DaonVoiceController writes at enrolment;
                // other types read the keys AdosVoiceController writes.
                if (getCaptureController().getType() == Authenticator.Type.STANDARD) {
                    setLanguage(SharedPreference.getString(getContext(), "PREFS_DAON_VoiceLocaleLanguage"));
                    setLocale(SharedPreference.getString(getContext(), "PREFS_DAON_VoiceLocaleCountry"));
                } else {
                    setLanguage(SharedPreference.getString(getContext(), "PREFS_DAON_ADoSVoiceLocaleLanguage"));
                    setLocale(SharedPreference.getString(getContext(), "PREFS_DAON_ADoSVoiceLocaleCountry"));
                }
                // A null saved value falls back to the device default locale, per field.
                if (getLanguage() == null) {
                    setLanguage(Locale.getDefault().getLanguage());
                }
                if (getLocale() == null) {
                    setLocale(Locale.getDefault().getCountry());
                }
                // A non-numeric threshold string throws NumberFormatException here, which the
                // catch reports through notifyInitError.
                setVerifyThreshold(getRecognitionThreshold());

                timeoutMillis = getCaptureController().getIntegerExtension(VoiceExtensions.VOICE_RECOGNITION_TIMEOUT, VOICE_RECOGNITION_TIMEOUT);
            } catch (Exception e) {
                notifyInitError(e);
                return;
            }
        }

        // The timeout window starts at initialization; later recording starts reschedule it.
        scheduleTimeout();
        super.startInitialization(listener, captureCompleteListener);
    }

    @Override
    void scheduleRecordingTimeout(int timeoutMs, VoiceControllerProtocol.RecordingTimeoutListener listener) {
        scheduleTimeout();
        super.scheduleRecordingTimeout(timeoutMs, listener);
    }

    /**
     * For language en and country US it tries en_US.recognition.threshold, then
     * en.recognition.threshold, then the generic threshold key. It returns the first value
     * present, parsed as Float. It returns 0.0f when the extension is absent, the bundle is null
     * or no key matches.
     */
    private Float getRecognitionThreshold() {
        if (hasExtension(VoiceExtensions.VOICE_RECOGNITION_THRESHOLD)) {
            Bundle extensions = getCaptureController().getExtensions();
            if (extensions != null) {
                String countrySpecificThresholdKey = getLanguage() + '_' + getLocale() + ".recognition.threshold";
                String thresholdAsString = extensions.getString(countrySpecificThresholdKey);
                if (thresholdAsString != null) {
                    return Float.valueOf(thresholdAsString);
                }
                String languageSpecificThresholdKey = getLanguage() + ".recognition.threshold";
                thresholdAsString = extensions.getString(languageSpecificThresholdKey);
                if (thresholdAsString != null) {
                    return Float.valueOf(thresholdAsString);
                }
                thresholdAsString = extensions.getString(VoiceExtensions.VOICE_RECOGNITION_THRESHOLD);
                if (thresholdAsString != null) {
                    return Float.valueOf(thresholdAsString);
                }
            }
        }

        return 0.0f;
    }

    /**
     * Cancelling first keeps at most one pending timeout, so repeated calls restart the delay
     * instead of stacking callbacks.
     */
    private void scheduleTimeout() {
        cancelTimeout();
        getHandler().postDelayed(timeoutRunnable, timeoutMillis);
        timeoutScheduled = true;
    }

    private void cancelTimeout() {
        if (timeoutScheduled) {
            getHandler().removeCallbacks(timeoutRunnable);
            timeoutScheduled = false;
        }
    }

    /**
     * Stops an active recording, then reports error code 3 with the timeout message, first to the
     * stored capture listener as a client error, then to the capture controller.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getRecorder() != null && getRecorder().isRecording()) {
                getRecorder().stopRecording();
            }
            AuthenticatorError error = new AuthenticatorError(3, getContext().getString(R.string.voice_verify_timeout));
            if (captureListener != null) {
                captureListener.onCaptureComplete(new CaptureCompleteResult(CaptureCompleteResult.CLIENT_ERROR, error));
            }
            getCaptureController().completeCaptureWithError(error);
        }
    };

}
