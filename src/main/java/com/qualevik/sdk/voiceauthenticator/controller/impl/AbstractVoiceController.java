/*
 * Drives one voice capture session for subclasses: startInitialization runs configureVoice once on
 * a background thread, which reads a JSON language mapping asset, picks model, phrase id, sample
 * rate and prompt for the current language and locale, and pushes them, plus any quality overrides
 * from the capture extensions, into the Voice SDK and the recorder. Recording, timeouts, stopping
 * and processAudio do nothing until that background Future has finished with true. Recorded audio
 * is either returned directly or first validated by the SDK, and is then optionally
 * Vorbis-encoded. Every listener callback is routed to the main thread through one shared Handler.
 */
package com.qualevik.sdk.voiceauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualevik.oggencoder.VorbisEncoder;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.voice.DaonVoice;
import com.qualevik.sdk.voice.DaonVoiceException;
import com.qualevik.sdk.voiceauthenticator.R;
import com.qualevik.sdk.voiceauthenticator.VoiceExtensions;
import com.qualevik.sdk.voiceauthenticator.capture.ParamDefaults;
import com.qualevik.sdk.voiceauthenticator.capture.VoiceSdkErrorCodes;
import com.qualevik.sdk.voiceauthenticator.controller.VoiceControllerProtocol;
import com.qualevik.sdk.voiceauthenticator.record.AudioRecorder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Common base class for voice capture controllers that implements
 * common functionality.<br>
 * </p>
 *
 */

public abstract class AbstractVoiceController
        implements ParamDefaults, VoiceSdkErrorCodes {

    private Context context;
    private final AudioRecorder recorder;
    private final DaonVoice voice;
    private final CaptureControllerProtocol captureController;
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread whatever
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on each startInitialization call, so the success or failure report goes to the most
     * recently supplied listener.
     */
    private VoiceControllerProtocol.VoiceInitializedListener voiceInitializedListener;
    /**
     * Set once and never cleared, so initialization runs at most once per controller; its Boolean
     * result is what isInitializationComplete reports.
     */
    private Future<Boolean> captureTask;
    private String phraseText;
    /**
     * This field and the next three start from defaults and are overwritten by applyModelConfig at
     * each level of the language mapping.
     */
    private String defaultPrompt = DEFAULT_DISPLAY_PHRASE;
    private String model = DEFAULT_MODEL;
    private String locale;
    private String language;
    private String phraseId = DEFAULT_PHRASEID;
    private String frequency = DEFAULT_FREQUENCY;
    /**
     * Filled only with keys whose extension is present; it stays empty, and the SDK keeps its own
     * settings, when no override is given.
     */
    private final HashMap<String, Double> qualityParams = new HashMap<>();
    /**
     * Holds the flag from the latest processAudio call and is read later by encodeAndDeliver,
     * possibly after the SDK callback returns.
     */
    private boolean oggEncoding;
    private float verifyThreshold;
    /**
     * True while the SDK is validating audio; processAudio refuses a second request until
     * onAudioValidated clears it.
     */
    private boolean processing = false;
    private final Object lock = new Object();

    AbstractVoiceController(CaptureControllerProtocol captureController, Context context) {
        this.captureController = captureController;
        this.context = context;
        recorder = new AudioRecorder(context);
        // The SDK is built with the application context rather than the passed context.
        voice = new DaonVoice(context.getApplicationContext(), "", null);
    }

    /**
     * Called when the recording timeout elapses
     */
    private void dispatchRecordingTimeout(VoiceControllerProtocol.RecordingTimeoutListener recordingTimeoutListener) {
        notifyRecordingTimeout(recordingTimeoutListener);
    }


    private int getBufferSize() {
        if (recorder != null) {
            return recorder.getBufferSize();
        }
        return AudioRecorder.DEFAULT_BUFFER_SIZE;
    }

    /**
     * This method is run in the background thread started by startInitialization.
     * The method initiates all Voice SDK components such as voice SDK, audio recorder and text prompt.
     */
    private void configureVoice() throws Exception {
        // Runs first because it sets model, phraseId and frequency, which every following SDK and
        // recorder call uses; a missing asset or mapping key throws here and fails initialization.
        applyLanguageMapping(readLanguageMapping());

        Log.d("VoiceController", "VoiceFragment language:" + model + " frequency:" + frequency + " phraseId:" + phraseId);

        // A non-numeric frequency throws NumberFormatException, which initializeVoice turns into
        // an initialization error; recorder and SDK receive the same rate.
        recorder.setSampleRate(Integer.parseInt(frequency));
        //Configure the Voice SDK
        voice.setLanguage(model);
        voice.setFrequency(Integer.parseInt(frequency));
        voice.setPhraseId(phraseId);
        try {
            phraseText = voice.getPhraseText();
        } catch (DaonVoiceException e) {
        }
        // Falls back to the prompt from the language mapping when the SDK supplies no usable
        // phrase text.
        if (phraseText == null || phraseText.isEmpty()) {
            phraseText = defaultPrompt;
        }
        Log.d("VoiceController", "VoiceFragment phrase:" + phraseText);

        // Overrides are looked up per key with the language and locale precedence used by
        // hasExtension.
        addQualityParams(qualityParams);
        if (!qualityParams.isEmpty()) {
            Log.d("VoiceController", "RegisterVoice qualityParams not empty");
            voice.setCustomQualityParams(qualityParams);
            Log.d("VoiceController", " ####### QUALITY PARAMS #######");
            for (String key : qualityParams.keySet()) {
                Log.d("VoiceController", key + " :" + qualityParams.get(key));
            }
        }
    }

    /**
     * Runs on the executor thread; every exception is caught, so the Future normally completes
     * with true or false instead of failing.
     */
    private Boolean initializeVoice() throws Exception {
        try {
            configureVoice();
            // A null argument signals success to the listener, which is reached via a post to the
            // main thread because this runs off it.
            notifyInitError(null);
            return true;
        } catch (Exception e) {
            notifyInitError(e);
            return false;
        }
    }

    private String readLanguageMapping() throws Exception {
        // Reads the whole languageMapping.json asset into memory and decodes it as UTF-8 for
        // applyLanguageMapping.
        InputStream is = getContext().getApplicationContext().getAssets().open("languageMapping.json");

        int size = is.available();

        byte[] buffer = new byte[size];

        is.read(buffer);

        is.close();
        return new String(buffer, StandardCharsets.UTF_8);
    }

    /**
     * Requires setLanguage and setLocale to have been called first, since the background work
     * reads both; with no capture controller nothing is started or reported.
     */
    protected void startInitialization(VoiceControllerProtocol.VoiceInitializedListener uiCallback, CaptureCompleteListener captureCompleteListener) {
        if (captureController != null) {
            // Called on every invocation, even when initialization has already been started.
            captureController.startCapture();
            voiceInitializedListener = uiCallback;
            /*
             * Only start if not already started
             */
            if (captureTask == null) {
                //Start the initialisation in the background thread
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // The method reference makes the Future carry initializeVoice's Boolean result.
                captureTask = executor.submit(this::initializeVoice);
                // Its thread ends once the initialisation has run.
                executor.shutdown();
            }
        }
    }

    CaptureControllerProtocol getCaptureController() {
        return captureController;
    }

    void startRecordingTimer(VoiceControllerProtocol.RecordingTimeoutListener listener) {
        // Passes 10000 as the timeoutMs value of scheduleRecordingTimeout, so this too has no
        // effect before initialization completes.
        scheduleRecordingTimeout(10000, listener);
    }

    void setLanguage(String language) {
        this.language = language;
    }

    String getLocale() {
        return locale;
    }

    String getLanguage() {
        return language;
    }

    String getPhraseText() {
        return phraseText;
    }

    float getVerifyThreshold() {
        return verifyThreshold;
    }

    /**
     * Provides access to the AudioRecorder instance used by the implementation
     * @return instance of AudioRecorder
     */
    AudioRecorder getRecorder() {
        return recorder;
    }

    /**
     * Returns the duration of the recording. Returns 0 if the recording is not running.
     *
     * @return duration
     */
    int getRecordedDuration() {
        if (recorder != null && recorder.isRecording()) {
            return recorder.getDuration();
        }
        return 0;
    }

    /**
     * Returns true if the recorder is currently recording
     * @return
     */
    boolean isRecording() {
        if (recorder != null) {
            return recorder.isRecording();
        }
        return false;
    }

    /**
     * Returns the value of the save.enrollment.data extension
     * @return
     */
    boolean shouldSaveEnrollmentData() {
        // Falls back to the SAVE_ENROLLMENT_SAMPLES default when the extension is not supplied.
        return captureController.getBooleanExtension(VoiceExtensions.VOICE_SAVE_ENROLLMENT_SAMPLES, SAVE_ENROLLMENT_SAMPLES);
    }

    /**
     * Returns true if the background Voice SDK initialisation has completed successfully
     * @return
     */
    boolean isInitializationComplete() {
        // Non-blocking: returns false while the background task is still running; once done, get()
        // returns immediately.
        if (captureTask != null && captureTask.isDone()) {
            try {
                return captureTask.get();
            } catch (Exception e) {
                // Only reached if the Future itself failed, for example through cancellation,
                // because initializeVoice catches its own exceptions; the method then returns
                // false.
                notifyInitError(e);
            }
        }
        return false;
    }

    void stopRecording() {
        // Ignored before initialization and when nothing is being recorded.
        if (isInitializationComplete() && recorder.isRecording()) {
            recorder.stopRecording();
        }
    }

    /**
     * Applies three levels in turn, each overwriting all four settings, so the most specific entry
     * wins: the top-level default, the language's default, then the language's locale entry; for
     * language "en" and locale "US" the last lookup is the "us" object inside "en".
     */
    private void applyLanguageMapping(String jsonConfig) throws JSONException {
        // Lowercased only for this lookup, so mapping keys must be lower case; a locale that was
        // never set throws here.
        String locale = this.locale.toLowerCase();
        Log.d("VoiceController",  "Language:" + language + " Locale:" + locale);
        JSONObject jsonObject = new JSONObject(jsonConfig);

        JSONObject defaults = jsonObject.getJSONObject(JSON_DEFAULT);
        applyModelConfig(defaults);

        // org.json throws JSONException when the language or locale object is absent, which fails
        // initialization rather than keeping the defaults.
        jsonObject = jsonObject.getJSONObject(language);
        defaults = jsonObject.getJSONObject(JSON_DEFAULT);
        applyModelConfig(defaults);

        jsonObject = jsonObject.getJSONObject(locale);
        applyModelConfig(jsonObject);
    }

    Context getContext() {
        return context;
    }

    void setLocale(String locale) {
        this.locale = locale;
    }

    Handler getHandler() {
        return mainHandler;
    }

    /**
     * Returns the most specific numeric value, in the order language_locale.key, language.key,
     * then key; for language "en", locale "US" and key K it tries "en_US.K", "en.K", "K". Unlike
     * the mapping lookup the locale is not lowercased, and a non-numeric value throws
     * NumberFormatException.
     */
    private Double getDoubleExtension(String key) {
        Double result = null;
        Bundle bundle = captureController.getExtensions();
        if (bundle != null) {
            String localeLanguage = this.language + "_" + this.locale;
            // Check for language / locale specific
            String extension = bundle.getString(localeLanguage + "." + key);
            if (extension != null) {
                result = Double.valueOf(extension);
            } else {
                extension = bundle.getString(language + "." + key);
                if (extension != null) {
                    result = Double.valueOf(extension);
                } else {
                    extension = bundle.getString(key);
                    if (extension != null) {
                        result = Double.valueOf(extension);
                    }
                }
            }
        }
        return result;
    }

    DaonVoice getDaonVoice() {
        return voice;
    }

    /**
     * Configures a timeout for the recording to be automatically stopped after a specified period of time
     * @param timeoutMs
     */
    void scheduleRecordingTimeout(int timeoutMs, VoiceControllerProtocol.RecordingTimeoutListener listener) {
        // Without completed initialization the call is silently dropped and no recording starts.
        if (isInitializationComplete()) {
            // The recorder invokes the lambda when the timeout elapses; dispatchRecordingTimeout
            // then moves the listener call onto the main thread if needed.
            recorder.startRecording(timeoutMs, () -> dispatchRecordingTimeout(listener));
        }
    }

    /**
     * Pass the recorded data through the SDKs processing pipeline
     * @param recordedAudioData data to be validated
     * @param oggEncoding whether the audio is delivered as ogg instead of wav
     */
    void processAudio(byte[] recordedAudioData, boolean oggEncoding, VoiceControllerProtocol.AudioProcessingCompleteListener listener) {
        if (isInitializationComplete()) {
            // Throws IllegalStateException when an earlier request is still inside SDK validation.
            checkNotProcessing();
            this.oggEncoding = oggEncoding;

            // Text validation defaults to enabled, while the quality check defaults to
            // VOICE_QUALITY_ENABLED.
            boolean textValidation = captureController.getBooleanExtension(VoiceExtensions.VOICE_TEXT_VALIDATION_ENABLED, true);
            boolean quality = captureController.getBooleanExtension(VoiceExtensions.VOICE_QUALITY_CHECK_ENABLED, VOICE_QUALITY_ENABLED);
            // With both checks disabled the audio skips the Voice SDK entirely. It is delivered
            // with null quality info, code 0 and an empty message, and the processing flag is
            // never set.
            if (!quality && !textValidation) {
                // The bypass path reports DaonVoiceResultPass with no quality info and an empty
                // message, and leaves the processing flag untouched.
                encodeAndDeliver(null, DaonVoiceResultPass, "", recordedAudioData, listener);
            } else {
                // Set before validateAudioQuality so an overlapping call is rejected until the SDK
                // callback clears it.
                processing = true;

                voice.setTextValidation(textValidation);
                voice.setQuality(quality);

                // The callback may arrive on any thread; onAudioValidated clears the flag and
                // deliverAudioResult posts to the main thread when needed.
                voice.validateAudioQuality(recordedAudioData, (qualityInfo, qualityCheckErrorCode, message) -> onAudioValidated(recordedAudioData, listener, qualityInfo, qualityCheckErrorCode, message));
            }
        }
    }

    /**
     * Ensure the listener is called on the main thread
     * @param listener
     */
    private void notifyRecordingTimeout(VoiceControllerProtocol.RecordingTimeoutListener listener) {
        // Same main-thread routing as notifyInitError and deliverAudioResult: post from other
        // threads, call directly on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> fireRecordingTimeout(listener));
        } else {
            if (listener != null) {
                listener.onRecordingTimeout();
            }
        }
    }

    /**
     * A null exception means success; the listener is read when the call runs, so a post sees the
     * listener current at that moment.
     */
    void notifyInitError(Exception e) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> deliverInitError(e));
        } else {
            if (voiceInitializedListener != null) {
                voiceInitializedListener.onVoiceInitialized(e);
            }
        }
    }

    private void onAudioValidated(byte[] recordedAudioData, VoiceControllerProtocol.AudioProcessingCompleteListener listener, HashMap<String, Double> qualityInfo, int qualityCheckErrorCode, String message) {
        // Cleared before encoding, so a new processAudio call may start while this result is still
        // being encoded and delivered.
        synchronized (lock) {
            processing = false;
        }
        encodeAndDeliver(qualityInfo, qualityCheckErrorCode, message, recordedAudioData, listener);
    }

    void setVerifyThreshold(float verifyThreshold) {
        this.verifyThreshold = verifyThreshold;
    }

    /**
     * Maps an SDK result code to a localized string; unlisted codes log a warning and get the same
     * text as DaonVoiceErrorExceptionOccurred.
     */
    protected String getErrorMessage(int qualityCheckErrorCode) {
        switch (qualityCheckErrorCode) {
            case DaonVoiceResultPass:
                return getContext().getString(R.string.voice_passed);
            case DaonVoiceFailedTooSoft:
                return getContext().getString(R.string.voice_too_soft);
            case DaonVoiceFailedTooNoisy:
                return getContext().getString(R.string.voice_too_noisy);
            case DaonVoiceFailedTooSoftSpeechClarity:
                return getContext().getString(R.string.voice_too_soft_speech_clarity);
            case DaonVoiceFailedUtteranceTooShort:
                return getContext().getString(R.string.voice_utterance_too_short);
            case DaonVoiceFailedTooLoud:
                return getContext().getString(R.string.voice_too_loud);
            case DaonVoiceFailedFileIsCorrupted:
                return getContext().getString(R.string.voice_file_is_corrupted);
            case DaonVoiceFailedFileIsEmpty:
                return getContext().getString(R.string.voice_file_is_empty);
            case DaonVoiceFailedWrongUtteranceDetected:
                return getContext().getString(R.string.voice_wrong_utterance_detected);
            case DaonVoiceFailedUnknownBackgroundModel:
                return getContext().getString(R.string.voice_unknown_background_model);
            case DaonVoiceFailedBackgroundModelMismatch:
                return getContext().getString(R.string.voice_background_model_mismatch);
            case DaonVoiceFailedMultipleFrequencies:
                return getContext().getString(R.string.voice_multiple_frequencies);
            case DaonVoiceFailedUnknownUtteranceModel:
                return getContext().getString(R.string.voice_unknown_utterance_model);
            case DaonVoiceFailedUnknownNonUtteranceModel:
                return getContext().getString(R.string.voice_unknown_non_utterance_model);
            case DaonVoiceErrorIncorrectParameters:
                return getContext().getString(R.string.voice_incorrect_parameters);
            case DaonVoiceErrorExceptionOccurred:
                return getContext().getString(R.string.voice_unknown_error);
            case DaonVoiceErrorNotInitialized:
                return getContext().getString(R.string.voice_not_initialized);
        }
        Log.w("DAON", "Unhandled Voice SDK error code: " + qualityCheckErrorCode);
        return getContext().getString(R.string.voice_unknown_error);
    }

    private void checkNotProcessing() {
        synchronized (lock) {
            if (processing) {
                throw new IllegalStateException("Audio already being processed");
            }
        }
    }

    /**
     * All four keys are required at every level; a missing one throws JSONException and fails
     * initialization.
     */
    private void applyModelConfig(JSONObject jsonObject) throws JSONException {
        this.model = jsonObject.getString(JSON_MODEL);
        this.phraseId = jsonObject.getString(JSON_PHRASEID);
        this.frequency = jsonObject.getString(JSON_FREQUENCY);
        this.defaultPrompt = jsonObject.getString(JSON_DISPLAYPHRASE);
    }

    /**
     * Only present extensions are added, so an absent one neither adds a key nor removes a value
     * already stored in the shared map.
     */
    private void addQualityParams(HashMap<String, Double> qualityParams) {

        if (hasExtension(VoiceExtensions.VOICE_MAX_LOUDNESS_THRESHOLD)) {
            qualityParams.put(DaonVoice.MAX_LOUDNESS_THRESHOLD, getDoubleExtension(VoiceExtensions.VOICE_MAX_LOUDNESS_THRESHOLD));
        }
        if (hasExtension(VoiceExtensions.VOICE_MIN_DURATION_THRESHOLD)) {
            qualityParams.put(DaonVoice.MIN_DURATION_THRESHOLD, getDoubleExtension(VoiceExtensions.VOICE_MIN_DURATION_THRESHOLD));
        }
        if (hasExtension(VoiceExtensions.VOICE_MIN_SIGNAL_LEVEL_THRESHOLD)) {
            qualityParams.put(DaonVoice.MIN_SIGNAL_LEVEL_THRESHOLD, getDoubleExtension(VoiceExtensions.VOICE_MIN_SIGNAL_LEVEL_THRESHOLD));
        }
        if (hasExtension(VoiceExtensions.VOICE_MIN_ACTIVITY_LEVEL_THRESHOLD)) {
            qualityParams.put(DaonVoice.MIN_VOICE_ACTIVITY_LEVEL_THRESHOLD, getDoubleExtension(VoiceExtensions.VOICE_MIN_ACTIVITY_LEVEL_THRESHOLD));
        }
        if (hasExtension(VoiceExtensions.VOICE_MIN_TEXT_VALIDATION_SCORE_THRESHOLD)) {
            qualityParams.put(DaonVoice.MIN_TEXT_VALIDATION_SCORE_THRESHOLD, getDoubleExtension(VoiceExtensions.VOICE_MIN_TEXT_VALIDATION_SCORE_THRESHOLD));
        }
        if (hasExtension(VoiceExtensions.VOICE_MAX_TEXT_VALIDATION_ALIGN_THRESHOLD)) {
            qualityParams.put(DaonVoice.MAX_TEXT_VALIDATION_ALIGN_THRESHOLD, getDoubleExtension(VoiceExtensions.VOICE_MAX_TEXT_VALIDATION_ALIGN_THRESHOLD));
        }
    }

    /**
     * Uses the same three-step precedence as getDoubleExtension but only checks presence, so a
     * non-numeric value counts as present and only fails when parsed.
     */
    boolean hasExtension(String key) {
        Bundle bundle = captureController.getExtensions();
        if (bundle != null) {
            String localeLanguage = this.language + "_" + this.locale;

            // Check for language / locale specific
            String extension = bundle.getString(localeLanguage + "." + key);
            if (extension != null) {
                return true;
            }
            extension = bundle.getString(language + "." + key);
            if (extension != null) {
                return true;
            }
            if (bundle.getString(key) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posted target of notifyInitError; it reads the listener field when it runs on the main
     * thread.
     */
    private void deliverInitError(Exception e) {
        if (voiceInitializedListener != null) {
            voiceInitializedListener.onVoiceInitialized(e);
        }
    }

    /**
     * Static so the posted runnable needs only the listener it was given; a null listener is
     * ignored.
     */
    private static void fireRecordingTimeout(VoiceControllerProtocol.RecordingTimeoutListener listener) {
        if (listener != null) {
            listener.onRecordingTimeout();
        }
    }

    /**
     * Ogg output is produced by VorbisEncoder from the raw bytes using the recorder's buffer size,
     * its channel count and a fixed 0.7f; otherwise the bytes pass through unchanged and are
     * labelled "wav".
     */
    private void encodeAndDeliver(HashMap<String, Double> qualityInfo, int qualityCheckErrorCode, String message, byte[] recordedAudioData, VoiceControllerProtocol.AudioProcessingCompleteListener listener) {
        byte[] audioData;
        String audioDataType;
        if (oggEncoding) {
            audioData = VorbisEncoder.encodePCMData(recordedAudioData, getBufferSize(), AudioRecorder.channelCount, 0.7f);
            audioDataType = "ogg";
        } else {
            audioData = recordedAudioData;
            audioDataType = "wav";
        }
        deliverAudioResult(qualityInfo, qualityCheckErrorCode, message, audioData, audioDataType, listener);
    }

    /**
     * Guarantees the listener sees the result on the main thread: from another thread the call is
     * posted, on the main thread it runs at once.
     */
    private void deliverAudioResult(HashMap<String, Double> qualityInfo, int qualityCheckErrorCode, String message, byte[] audioData, String audioDataType, VoiceControllerProtocol.AudioProcessingCompleteListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(()-> fireAudioProcessingComplete(listener, qualityInfo, qualityCheckErrorCode, message, audioData, audioDataType));
        } else {
            if (listener != null) {
                listener.onAudioProcessingComplete(new VoiceControllerProtocol.AudioProcessingCompleteResult(
                        qualityInfo,
                        qualityCheckErrorCode,
                        message,
                        audioData,
                        audioDataType
                ));
            }
        }
    }

    /**
     * Posted counterpart of the direct branch in deliverAudioResult; it builds the same result
     * object and ignores a null listener.
     */
    private static void fireAudioProcessingComplete(VoiceControllerProtocol.AudioProcessingCompleteListener listener, HashMap<String, Double> qualityInfo, int qualityCheckErrorCode, String message, byte[] audioData, String audioDataType) {
        if (listener != null) {
            listener.onAudioProcessingComplete(new VoiceControllerProtocol.AudioProcessingCompleteResult(
                qualityInfo,
                qualityCheckErrorCode,
                message,
                audioData,
                audioDataType
            ));
        }
    }
}
