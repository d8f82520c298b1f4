/*
 * Connects voice capture to a payload-based capture flow in which recorded audio is packaged for
 * the caller rather than matched on the device. initialize picks a verification or enrolment
 * engine from the authentication mode, and nearly every other method delegates to that engine, so
 * initialize must run first. Recorded audio goes through engine.processAudio with a wrapping
 * listener that turns a wrong-utterance result into a failed attempt. enrollAudio and verifyAudio
 * turn the samples into Base64 JSON, deflate it and pass it to completeCaptureWithData.
 */
package com.qualevik.sdk.voiceauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.qualevik.sdk.ados.voiceauthenticator.model.VoiceData;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseAdosCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.voiceauthenticator.VoiceExtensions;
import com.qualevik.sdk.voiceauthenticator.capture.ParamDefaults;
import com.qualevik.sdk.voiceauthenticator.capture.VoiceSdkErrorCodes;
import com.qualevik.sdk.voiceauthenticator.controller.VoiceControllerProtocol;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.Deflater;

public class AdosVoiceController extends BaseAdosCaptureController implements VoiceControllerProtocol, ParamDefaults {

    /**
     * Reused for every payload; buildPayload serializes each VoiceData object to JSON with it.
     */
    private Gson gson = new Gson();
    /**
     * Assigned once in initialize; every delegating method dereferences it, so calling one before
     * initialize throws NullPointerException.
     */
    private AbstractVoiceController engine;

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
        // Any mode other than VERIFY, ENROL included, gets the enrolment engine.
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
        Log.d("fsa-1252", "AdosVoiceController processRecordedSample");

        // Each call gets a fresh wrapper bound to the listeners passed here. The caller still sees
        // every result, and a wrong-utterance result also counts as a failed attempt.
        AdosVoiceController.AdosAudioProcessingListener adosAudioProcessingListener = new AdosAudioProcessingListener(audioProcessingCompleteListener, captureCompleteListener);
        engine.processAudio(sample, encodeOgg, adosAudioProcessingListener);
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
        // Stopping comes before the recorder's WAV bytes are read below; those bytes then go
        // through the same wrapping listener as processRecordedSample.
        engine.stopRecording();

        // Encode data as ogg if enabled
        boolean encodeOgg = getBooleanExtension(VoiceExtensions.VOICE_OGG_COMPRESSION_ENABLED, ParamDefaults.VOICE_OGG_COMPRESSION_ENABLED);
        AdosVoiceController.AdosAudioProcessingListener adosAudioProcessingListener = new AdosAudioProcessingListener(audioProcessingCompleteListener, captureCompleteListener);
        engine.processAudio(engine.getRecorder().toWavBytes(), encodeOgg, adosAudioProcessingListener);
    }

    @Override
    public void enrollAudio(List<byte[]> audioSampleList, String formatID, EnrolResultListener listener, CaptureCompleteListener captureCompleteListener) {
        // The mode check sits outside the try, so IllegalStateException reaches the caller
        // directly instead of captureCompleteListener.
        if (!(getAuthenticationMode() == ControllerConfiguration.AuthenticationMode.ENROL)) {
            throw new IllegalStateException("The controller is not in enrol mode");
        }

        // Saves the engine's language and country under the keys VerifyVoiceEngine reads for
        // non-STANDARD controller types, so a later verification reuses the enrolment locale.
        SharedPreference.putString(getContext(), "PREFS_DAON_ADoSVoiceLocaleLanguage", engine.getLanguage());
        SharedPreference.putString(getContext(), "PREFS_DAON_ADoSVoiceLocaleCountry", engine.getLocale());
        try {
            // All samples go into one payload in list order; the EnrolResultListener argument is
            // not used by this method, and the result goes only through completeCaptureWithData.
            byte[] payload = buildPayload(audioSampleList.toArray(new byte[audioSampleList.size()][]), formatID);
            completeCaptureWithData(payload, captureCompleteListener);
        } catch (Exception e) {
            // Any failure in building or completing, including an IOException from compression, is
            // reported to captureCompleteListener with its localized message.
            throwCaptureCompleteException(e, e.getLocalizedMessage(), captureCompleteListener);
        }
    }

    @Override
    public void verifyAudio(byte[] audioSample, String formatID, VerifyResultListener listener, CaptureCompleteListener captureCompleteListener) {
        if (!(getAuthenticationMode() == ControllerConfiguration.AuthenticationMode.VERIFY)) {
            throw new IllegalStateException("The controller is not in verify mode");
        }

        setCaptureCompleteListener(captureCompleteListener);
        try {
            // The single sample is wrapped in a one-element array so verification shares
            // buildPayload with enrolment.
            byte[] payload = buildPayload(new byte[][] { audioSample }, formatID);
            completeCaptureWithData(payload, captureCompleteListener);
        } catch (Exception e) {
            throwCaptureCompleteException(e, e.getLocalizedMessage(), captureCompleteListener);
        }
    }

    /**
     * Fills VoiceData with formatID and one Base64 string per sample, using NO_WRAP so no line
     * breaks enter the JSON. It then encodes the JSON with the platform default charset and
     * deflates it. For example, three samples give a samples array of three strings; an empty
     * array gives an empty samples array.
     */
    private byte[] buildPayload(byte[][] audioSamples, String formatID) throws IOException {
        VoiceData voiceData = new VoiceData();
        voiceData.formatID = formatID;
        voiceData.samples = new String[audioSamples.length];
        for (int i = 0; i < audioSamples.length; i++) {
            voiceData.samples[i] = Base64.encodeToString(audioSamples[i], Base64.NO_WRAP);
        }
        return compress(gson.toJson(voiceData).getBytes());
    }

    /**
     * Deflates the input in one pass with a default Deflater (zlib format). finish is called
     * before the loop so deflate keeps producing output until finished returns true. Each call
     * fills at most 1024 bytes, so a 3000-byte output takes three calls of 1024, 1024 and 952. end
     * frees the deflater's native memory.
     */
    private byte[] compress(final byte[] data) throws IOException {
        final Deflater deflater = new Deflater();
        deflater.setInput(data);
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        deflater.finish();
        final byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        deflater.end();
        outputStream.close();
        final byte[] output = outputStream.toByteArray();
        return output;
    }

    /**
     * Forwards every processing result to the caller's listener, then treats only the
     * wrong-utterance error code as a failed attempt; other non-zero codes reach the caller's
     * listener alone.
     */
    private class AdosAudioProcessingListener implements AudioProcessingCompleteListener {

        private final AudioProcessingCompleteListener listener;
        private final CaptureCompleteListener captureListener;

        AdosAudioProcessingListener(AudioProcessingCompleteListener listener, CaptureCompleteListener captureListener) {
            this.listener = listener;
            this.captureListener = captureListener;
        }

        @Override
        public void onAudioProcessingComplete(AudioProcessingCompleteResult result) {
            Log.d("fsa-1252", "AdosVoiceController onAudioProcessingComplete");
            // The caller's listener is optional; the wrong-utterance check still runs without it.
            if (listener != null) {
                listener.onAudioProcessingComplete(result);
            }

            // 8: wrong utterance detected
            if (result.getErrorCode() == VoiceSdkErrorCodes.DaonVoiceFailedWrongUtteranceDetected) {
                Log.d("fsa-1252", "AdosVoiceController onAudioProcessingComplete FAILED_WRONG_UTTERANCE_DETECTED");
                Bundle parameters = new Bundle();
                parameters.putInt("errorCode", result.getErrorCode());
                onAttemptFailed(parameters, new AuthenticatorError(result.getErrorCode(), result.getErrorMessage()), captureListener);
            }
        }
    }
}
