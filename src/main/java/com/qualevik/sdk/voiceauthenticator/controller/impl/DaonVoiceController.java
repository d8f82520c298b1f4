/*
 * Runs voice enrolment and verification on the device through a voice library that calls back into
 * this controller. initialize picks a verification or enrolment engine by authentication mode, and
 * the recording methods delegate to it. Processing results with any non-zero error become failed
 * attempts. enrollAudio stores the locale, optionally keeps the raw samples, and starts library
 * enrolment; enrollComplete saves the returned template. verifyAudio checks the lock, loads that
 * template and starts library verification; verifyComplete records the score and completes or
 * fails the capture. The listener fields carry state from each request to its callback, so the
 * request must come first.
 */
package com.qualevik.sdk.voiceauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseClientCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.ClientLockingProtocol;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.authenticator.util.StopWatch;
import com.qualevik.sdk.crypto.SecureStorage;
import com.qualevik.sdk.voice.DaonVoiceCallback;
import com.qualevik.sdk.voiceauthenticator.R;
import com.qualevik.sdk.voiceauthenticator.VoiceExtensions;
import com.qualevik.sdk.voiceauthenticator.controller.VoiceControllerProtocol;

import java.util.HashMap;
import java.util.List;

public class DaonVoiceController extends BaseClientCaptureController implements VoiceControllerProtocol, DaonVoiceCallback {

    /**
     * Assigned in initialize; every delegating method requires initialize to have run first.
     */
    private AbstractVoiceController engine;
    /**
     * Started in verifyAudio just before the library call and stopped in verifyComplete, which
     * writes the duration into the response extensions.
     */
    private final StopWatch recognitionTimer = new StopWatch(VoiceExtensions.INFO_VOICE_RECOGNITION_DURATION);
    /**
     * These four listeners are set by enrollAudio or verifyAudio and read by the matching library
     * callback; each new request replaces the earlier ones.
     */
    private VerifyResultListener verifyResultListener;
    private EnrolResultListener enrolResultListener;
    private CaptureCompleteListener verifyCaptureListener;
    private CaptureCompleteListener enrolCaptureListener;

    @Override
    public String getPhraseToSpeak() {
        return engine.getPhraseText();
    }

    @Override
    public int getRmsPower() {
        return engine.getRecorder().getRmsLevel();
    }

    @Override
    public void cancelRecording() {
        engine.stopRecording();
    }

    @Override
    public void startVoiceCapture(final VoiceInitializedListener listener, final CaptureCompleteListener captureCompleteListener) {
        setCaptureCompleteListener(captureCompleteListener);
        engine.startInitialization(listener, captureCompleteListener);
    }

    @Override
    public String getVoiceSdkErrorMessage(int code) {
        return engine.getErrorMessage(code);
    }

    @Override
    public void initialize(Context context, Bundle attributes) {
        super.initialize(context, attributes);
        if (getAuthenticationMode() == ControllerConfiguration.AuthenticationMode.VERIFY) {
            engine = new VerifyVoiceEngine(this, context);
        } else {
            engine = new EnrolmentVoiceEngine(this, context);
        }
    }

    @Override
    public boolean isRecording() {
        return engine.isRecording();
    }

    @Override
    public void processRecordedSample(byte[] sample, boolean encodeOgg, AudioProcessingCompleteListener audioProcessingCompleteListener, CaptureCompleteListener captureCompleteListener) {
        // Unlike the payload controller's wrapper, this one reports any non-zero error code as a
        // failed attempt, using the listeners given here.
        DaonAudioProcessingListener daonAudioProcessingListener = new DaonAudioProcessingListener(audioProcessingCompleteListener, captureCompleteListener);
        engine.processAudio(sample, encodeOgg, daonAudioProcessingListener);
    }

    @Override
    public void startRecording(RecordingTimeoutListener listener) {
        engine.startRecordingTimer(listener);
    }

    @Override
    public void startRecording(int timeoutMs, RecordingTimeoutListener listener) {
        engine.scheduleRecordingTimeout(timeoutMs, listener);
    }

    @Override
    public void stopRecording(AudioProcessingCompleteListener audioProcessingCompleteListener, CaptureCompleteListener captureCompleteListener) {
        engine.stopRecording();

        // Client mode always processes without ogg encoding
        DaonAudioProcessingListener daonAudioProcessingListener = new DaonAudioProcessingListener(audioProcessingCompleteListener, captureCompleteListener);
        engine.processAudio(engine.getRecorder().toWavBytes(), false, daonAudioProcessingListener);
    }

    @Override
    public void enrollAudio(List<byte[]> audioSampleList, String format, EnrolResultListener listener, CaptureCompleteListener captureCompleteListener) {
        // The mode check sits outside the try, so IllegalStateException reaches the caller
        // directly.
        if (!(getAuthenticationMode() == ControllerConfiguration.AuthenticationMode.ENROL)) {
            throw new IllegalStateException("The controller is not in enrol mode");
        }

        try {
            // The listeners are stored before any step that can fail, so enrollComplete can find
            // them. The locale goes under the keys VerifyVoiceEngine reads for STANDARD
            // controllers.
            enrolResultListener = listener;
            enrolCaptureListener = captureCompleteListener;
            SharedPreference.putString(getContext(), "PREFS_DAON_VoiceLocaleLanguage", engine.getLanguage());
            SharedPreference.putString(getContext(), "PREFS_DAON_VoiceLocaleCountry", engine.getLocale());

            // A failed save has already been reported by saveEnrolmentSamples, so returning here
            // skips library enrolment and avoids a second report.
            if (engine.shouldSaveEnrollmentData()) {
                if (!saveEnrolmentSamples(audioSampleList, captureCompleteListener)) {
                    return;
                }
            }
            // The library reports back through enrollComplete on this controller.
            engine.getDaonVoice().enrollAudio(audioSampleList, this);
        } catch (Exception e) {
            throwCaptureCompleteException(e, e.getLocalizedMessage(), captureCompleteListener);
        }
    }

    @Override
    public void verifyAudio(byte[] audioSample, String format, VerifyResultListener verifyResultListener, CaptureCompleteListener captureCompleteListener) {
        if (!(getAuthenticationMode() == ControllerConfiguration.AuthenticationMode.VERIFY)) {
            throw new IllegalStateException("The controller is not in verify mode");
        }

        setCaptureCompleteListener(captureCompleteListener);

        this.verifyResultListener = verifyResultListener;
        verifyCaptureListener = captureCompleteListener;
        try {
            // A locked authenticator is reported through notifyListenerThatAuthenticatorIsLocked,
            // and no audio is matched.
            ClientLockingProtocol.LockInfo lockInfo = getLockInfo();
            if (lockInfo.getState() != Authenticator.Lock.UNLOCKED) {
                notifyListenerThatAuthenticatorIsLocked(lockInfo, captureCompleteListener);
                return;
            }

            // Reads the template that enrollComplete stored under the same key; a read or Base64
            // decode failure throws inside the try and reaches captureCompleteListener.
            byte[] template = Base64.decode(StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorId())
                    .read("daon.voice.template"), Base64.DEFAULT);
            // The library threshold is overridden only when the extension is set.
            // VerifyVoiceEngine passes the resolved threshold to setVerifyThreshold during initialization.
            if (engine.hasExtension(VoiceExtensions.VOICE_RECOGNITION_THRESHOLD)) {
                engine.getDaonVoice().setVerifyThreshold(engine.getVerifyThreshold());
            }
            // The timer starts only after the lock and template steps succeed, so an attempt
            // rejected earlier records no duration.
            recognitionTimer.start();
            engine.getDaonVoice().verifyAudio(audioSample, template, this);
        } catch (Exception e) {
            throwCaptureCompleteException(e, e.getLocalizedMessage(), captureCompleteListener);
        }
    }

    @Override
    public void qualityComplete(HashMap<String, Double> results, int resultCode, String message) {
        // Not used
    }

    /**
     * Notifies the result listener for every error code. Only errorCode 0 stores the template as
     * Base64 and completes the capture; a non-zero code ends with that notification, and
     * enrolCaptureListener is not called.
     */
    @Override
    public void enrollComplete(byte[] template, int errorCode, String errorMessage) {
        if (enrolResultListener != null) {
            enrolResultListener.onEnrolResult(new VoiceProcessingResult(errorCode, errorMessage));
        }
        if (errorCode == 0) {
            try {
                StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorId())
                        .write("daon.voice.template", Base64.encodeToString(template, Base64.DEFAULT));
                completeCapture(enrolCaptureListener);
            } catch (Exception e) {
                throwCaptureCompleteException(e, e.getLocalizedMessage(), enrolCaptureListener);
            }

        }
    }

    @Override
    public void enrollReplayComplete(byte[] template, int errorCode, String errorMessage) {
        // Not used
    }

    @Override
    public void verifyComplete(boolean result, double score, int errorCode, String errorMessage) {
        // Duration and score go into the response extensions before any listener runs, so both are
        // present when the capture completes or fails. A match removes the counter preference and
        // completes; a mismatch reports a failed attempt with errorCode and score in its
        // parameters.
        recognitionTimer.stop(getResponseExtensions());
        getResponseExtensions().putFloat(VoiceExtensions.INFO_VOICE_RECOGNITION_SCORE, (float)score);
        if (verifyResultListener != null) {
            verifyResultListener.onVerifyResult(new VerifyResult(result, score, errorCode, errorMessage));
        }
        if (result) {
            SharedPreference.remove(getContext(), "PREFS_DAON_VoiceCounter");
            completeCapture(verifyCaptureListener);
        } else {
            Bundle parameters = new Bundle();
            parameters.putInt("errorCode", errorCode);
            parameters.putDouble("score", score);
            onAttemptFailed(parameters, new AuthenticatorError(errorCode, errorMessage), verifyCaptureListener);
        }
    }

    @Override
    public void verifyReplayComplete(boolean result, double score, int errorCode, String errorMessage) {
        // Not used
    }

    /**
     * Key of the counter preference; verifyComplete removes this same key after a successful
     * match.
     */
    @Override
    protected String getCounterStorageId() {
        return "PREFS_DAON_VoiceCounter";
    }

    /**
     * Writes only the first three samples to secure storage, under the sample1 to sample3 keys;
     * any further samples are not saved. A list shorter than three throws
     * IndexOutOfBoundsException, which is caught like a write error. On failure it reports the
     * saving-samples message to captureCompleteListener and returns false, so the caller must not
     * report again.
     */
    private boolean saveEnrolmentSamples(List<byte[]> audioSamples, CaptureCompleteListener captureCompleteListener) {
        boolean success = true;
        try {
            SecureStorage storage = StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorId()).getSecureStorage();
            storage.write("daon.voice.enrollment.sample1", audioSamples.get(0));
            storage.write("daon.voice.enrollment.sample2", audioSamples.get(1));
            storage.write("daon.voice.enrollment.sample3", audioSamples.get(2));
        } catch (Exception e) {
            success = false;
            throwCaptureCompleteException(e, getContext().getString(R.string.voice_enroll_saving_samples_failed), captureCompleteListener);
        }
        return success;
    }

    /**
     * Forwards each result to the caller's optional listener, then turns any non-zero error code
     * into a failed attempt on the capture listener bound at creation.
     */
    private class DaonAudioProcessingListener implements AudioProcessingCompleteListener {

        private final AudioProcessingCompleteListener listener;
        private final CaptureCompleteListener captureListener;

        DaonAudioProcessingListener(AudioProcessingCompleteListener listener, CaptureCompleteListener captureListener) {
            this.listener = listener;
            this.captureListener = captureListener;
        }

        @Override
        public void onAudioProcessingComplete(AudioProcessingCompleteResult result) {
            if (listener != null) {
                listener.onAudioProcessingComplete(result);
            }
            if (result.getErrorCode() != 0) {
                Bundle parameters = new Bundle();
                parameters.putInt("errorCode", result.getErrorCode());
                onAttemptFailed(parameters, new AuthenticatorError(result.getErrorCode(), result.getErrorMessage()), captureListener);
            }
        }
    }

}
