package com.qualevik.sdk.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>The DaonVoice engine class provides features for Voice modality.</p>
 *
 * <p>This class extends DaonVoiceBase class. It uses JNI for integration with the native voice
 * library. Voice biometric engine enables developers to enrol new users, and verify
 * existing users. It will also return quality value and supported Voice phrases.</p>
 *
 */
public class DaonVoice extends DaonVoiceBase {
    /**
     * static initialiser
     */
    static {
        // sndfile is loaded first so it is already present when the engine library loads.
        try {
            System.loadLibrary("sndfile");
            System.loadLibrary("DaonVoice");
        } catch(Error e) {
            Log.e( DaonVoice.class.getSimpleName(), e.getLocalizedMessage() );
            // The Error is rethrown after logging, so a missing native library makes the class
            // fail to load instead of leaving native methods unbound.
            throw e;
        }
    }

    /**
     * Creates DaonVoice object.
     *
     * @param context      Android context
     * @param assetSubdir  assets folder of the models
     * @param modelDir     Files directory
     */
    public DaonVoice(Context context, String assetSubdir, File modelDir) {
        // The native engine handle comes from initialise.
        super(context, assetSubdir, modelDir);
    }

    /**
     * @see DaonVoiceBase#initialise(Object, Object, String)
     */
    @Override
    synchronized native long initialise(Object assets, Object modelFiles, String modelDir);

    /**
     * @see DaonVoiceBase#phraseText(long, String, String, int)
     */
    @Override
    native String phraseText(long handle, String language, String phraseId, int frequency) throws DaonVoiceException;

    /**
     * @see DaonVoiceBase#close(long)
     */
    @Override
    native void close(long handle);

    /**
     * @see DaonVoiceBase#quality(long, byte[], boolean, String, String, int, HashMap, StringBuffer)
     */
    @Override
    synchronized native HashMap<String,Double> quality(long handle, byte[] audioData, boolean quality, String language, String phraseId, int frequency, HashMap<String,Double> customParams, StringBuffer codeText);

    /**
     * <p>Get replay detection threshold value used for verifyReplay.</p>
     *
     * @param handle    engine handle
     * @param language  language code
     * @param phraseId  phrase Id
     * @param frequency frequency
     * @throws DaonVoiceException exception
     * @return verify threshold value
     */
    native float get_verifyReplayThreshold(long handle, String language, String phraseId, int frequency) throws DaonVoiceException;

    /**
     * <p>Get verify threshold.</p>
     *
     * @param handle    engine handle
     * @param language  language code
     * @param phraseId  phrase Id
     * @param frequency frequency
     * @throws DaonVoiceException exception
     * @return verify threshold value
     */
    native float get_verifyThreshold(long handle, String language, String phraseId, int frequency) throws DaonVoiceException;

    /**
     * <p>Set replay detection threshold value used for verifyReplay.</p>
     *
     * @param handle    engine handle
     * @param language  language code
     * @param phraseId  phrase id
     * @param frequency frequency
     * @param threshold verify threshold
     * @throws DaonVoiceException exception
     */
    native void set_verifyReplayThreshold(long handle, String language, String phraseId, int frequency, float threshold) throws DaonVoiceException;

    /**
     * <p>Set verify threshold.</p>
     *
     * @param handle    engine handle
     * @param language  language code
     * @param phraseId  phrase Id
     * @param frequency frequency
     * @param threshold verify threshold
     * @throws DaonVoiceException exception
     */
    native void set_verifyThreshold(long handle, String language, String phraseId, int frequency, float threshold) throws DaonVoiceException;

    /**
     * <p>Enrol user for Voice modality. It will generate Voice template using all audio data recorded by user.</p>
     *
     * @param handle    engine handle
     * @param audioData audio data
     * @param language  language code
     * @param phraseId  phraseId
     * @param frequency frequency
     * @param error     error code
     * @param errorMessage errorMessage
     * @return biometric data. Voice enrolment fingerprint
     */
    native byte[] enrol(long handle, Iterator<byte[]> audioData, String language, String phraseId, int frequency, int[] error, StringBuffer errorMessage);

    /**
     * <p>Enrol user for Voice and Voice (replay attack) modalities. It will generate Voice template using all audio data recorded by user.</p>
     *
     * @param handle    engine handle
     * @param audioData audio data
     * @param error     error code
     * @param errorMessage  errorMessage
     * @return biometric data. Voice enrolment fingerprint
     */
    native byte[] enrolReplay(long handle, Iterator<byte[]> audioData, int[] error, StringBuffer errorMessage);

    /**
     * <p>Verify user for Voice modality.</p>
     *
     * @param handle    engine handle
     * @param audioData Voice verification audio
     * @param embedding biometric data. Voice enrolment
     * @param score     verify score
     * @param error     error code
     * @param errorMessage errorMessage
     * @return true  accept
     *         false reject
     */
    native boolean verify(long handle, byte[] audioData, byte[] embedding, double[] score, int[] error, StringBuffer errorMessage);

    /**
     * <p>Verify user and detect spoof for Voice and Voice (replay attack) modalities.</p>
     *
     * @param handle    engine handle
     * @param audioData Voice verification audio
     * @param embedding biometric data. in this case Voice enrolment
     * @param language  language code
     * @param phraseId  phrase Id
     * @param frequency frequency
     * @param score     verify score
     * @param error     error code
     * @param errorMessage errorMessage
     * @return true  accept
     *         false reject
     */
    native boolean verifyReplay(long handle, byte[] audioData, byte[] embedding, String language, String phraseId, int frequency, double[] score, int[] error, StringBuffer errorMessage);



    /**
     * <p>Enrol user for Voice modality. It will generate Voice template using all audio data recorded by user.</p>
     *
     * @param audioData         Voice enrolment audio
     * @param voiceCallback     callback
     */
    public void enrollAudio(final Collection<byte[]> audioData, final DaonVoiceCallback voiceCallback) {
        // Confirm that we have sufficient data
        if ( audioData == null || audioData.size() == 0 ) {
            // Input errors are reported synchronously on the caller's thread with code 1000, and
            // no worker thread is started.
            voiceCallback.enrollComplete(null, ERROR_INCORRECT_PARAMETERS, "Null or zero audio data");
            return;
        }

        // Confirm the data is not null or zero bytes.
        for( byte[] data : audioData ) {
            // Every clip must hold at least one byte. A single empty clip rejects the whole set.
            if (data == null || data.length == 0) {
                voiceCallback.enrollComplete(null, ERROR_INCORRECT_PARAMETERS, "Null or zero-bytes audio");
                return;
            }
        }

        // Copied to locals before the worker starts, so later changes to the fields do not affect
        // this request.
        final String localLanguage = language;
        final String localPhraseId = phraseId;
        final int localFrequency = frequency;

        // Validate the input parameters
        if ( localLanguage == null && localPhraseId == null ) {
            // When both are missing, one combined message is given instead of two separate ones.
            voiceCallback.enrollComplete(null, ERROR_INCORRECT_PARAMETERS, "Language and PhraseId must be set");
            return;
        }
        if ( localLanguage == null ) {
            voiceCallback.enrollComplete(null, ERROR_INCORRECT_PARAMETERS, "Language must be set");
            return;
        }
        if ( localPhraseId == null ) {
            voiceCallback.enrollComplete(null, ERROR_INCORRECT_PARAMETERS, "PhraseId must be set");
            return;
        }

        // Single-element array used as an out-parameter that the native call fills with its error
        // code.
        final int[] error = new int[] { 0 };
        final DaonVoice daonVoice = this;
        // Native enrolment runs off the caller's thread. The result is delivered later on the main
        // looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only one worker at a time, across enrol and verify calls on every instance, runs
                // its native call inside this lock.
                synchronized(sharedLock) {
                    StringBuffer errorMessage = new StringBuffer("");
                    // The iterator is consumed by native code, so the collection should not be
                    // changed until the callback arrives.
                    byte[] result = daonVoice.enrol(handle, audioData.iterator(), localLanguage, localPhraseId, localFrequency, error, errorMessage);
                    // The message is passed even when empty, unlike the verify paths, which pass
                    // null for an empty message.
                    new Handler(Looper.getMainLooper()).post( new DaonVoice.MyRunnable(voiceCallback, result, error, errorMessage.toString(), MyRunnable.Type.Enrol) );
                }
            }
        }).start();
    }

    /**
     * <p>Enrol user for Voice and Voice (replay attack) modalities. It will generate Voice template using all audio data recorded by user.</p>
     *
     * @param audioData         Voice and Voice replay enrolment audio
     * @param voiceCallback     callback
     */
    public void enrollReplayAudio(final Collection<byte[]> audioData, final DaonVoiceCallback voiceCallback) {
        // Confirm that we have sufficient data
        if ( audioData == null || audioData.size() == 0 ) {
            // Same checks as enrollAudio. Language and phrase are not checked because enrolReplay
            // does not take them.
            voiceCallback.enrollComplete(null, ERROR_INCORRECT_PARAMETERS, "Null or zero audio data");
            return;
        }

        // Confirm the data is not null or zero bytes.
        for( byte[] data : audioData ) {
            if (data == null || data.length == 0) {
                voiceCallback.enrollComplete(null, ERROR_INCORRECT_PARAMETERS, "Null or zero-bytes audio");
                return;
            }
        }

        final int[] error = new int[] { 0 };
        final DaonVoice daonVoice = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(sharedLock) {
                    StringBuffer errorMessage = new StringBuffer("");
                    // Runs under the same lock as the other native operations.
                    byte[] result = daonVoice.enrolReplay(handle, audioData.iterator(), error, errorMessage);
                    new Handler(Looper.getMainLooper()).post( new DaonVoice.MyRunnable(voiceCallback, result, error, errorMessage.toString(), MyRunnable.Type.EnrolReplay) );
                }
            }
        }).start();
    }

    /**
     * <p>Get replay detection threshold value used for verifyReplay.</p>
     *
     * @return threshold
     * @throws DaonVoiceException exception
     */
    public float getVerifyReplayThreshold() throws DaonVoiceException {
        // A handle of 0 means the engine is not open. The native call is skipped and code 1002 is
        // thrown instead.
        if ( handle == 0 ) {
            throw new DaonVoiceException( ERROR_NOT_INITIALIZED, "Unexpected error: handle is null" );
        }
        // Uses the language, phrase and frequency currently set on this object.
        return get_verifyReplayThreshold(handle, language, phraseId, frequency);
    }

    /**
     * <p>Get verify threshold.</p>
     *
     * @return threshold
     * @throws DaonVoiceException exception
     */
    public float getVerifyThreshold() throws DaonVoiceException {
        // A handle of 0 means the engine is not open, so this throws 1002 before reaching native
        // code.
        if ( handle == 0 ) {
            throw new DaonVoiceException( ERROR_NOT_INITIALIZED, "Unexpected error: handle is null" );
        }
        return get_verifyThreshold(handle, language, phraseId, frequency);
    }

    /**
     * <p>Set replay detection threshold value used for verifyReplay.</p>
     *
     * @param verifyThreshold new verifyReplay threshold to set.
     * @throws DaonVoiceException exception
     */
    public void setVerifyReplayThreshold(final float verifyThreshold) throws DaonVoiceException {
        // A handle of 0 means the engine is not open, so this throws 1002 before reaching native
        // code.
        if ( handle == 0 ) {
            throw new DaonVoiceException( ERROR_NOT_INITIALIZED, "Unexpected error: handle is null" );
        }
        set_verifyReplayThreshold(handle, language, phraseId, frequency, verifyThreshold);
    }

    /**
     * <p>Set verify threshold.</p>
     *
     * @param verifyThreshold new verify threshold to set.
     * @throws DaonVoiceException exception
     */
    public void setVerifyThreshold(final float verifyThreshold) throws DaonVoiceException {
        // A handle of 0 means the engine is not open, so this throws 1002 before reaching native
        // code.
        if ( handle == 0 ) {
            throw new DaonVoiceException( ERROR_NOT_INITIALIZED, "Unexpected error: handle is null" );
        }
        set_verifyThreshold(handle, language, phraseId, frequency, verifyThreshold);
    }

    /**
     * <p>Verify user for Voice modality.</p>
     *
     * <p>The result, score, error code and error message (null if empty) are passed to the callback on the main thread.</p>
     *
     * @param audioData         Voice verify audio
     * @param embedding         biometric data. Voice enrolment fingerprint
     * @param voiceCallback     callback
     */
    public void verifyAudio(final byte[] audioData, final byte[] embedding, final DaonVoiceCallback voiceCallback) {
        // Out-parameters for the native call. They are read by MyRunnable on the main thread after
        // it is posted.
        final int[] error = new int[] { 0 };
        final double[] score = new double[] { 0.0d };
        final DaonVoice daonVoice = this;
        // There is no input validation here, so null or empty audio reaches native code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(sharedLock) {
                    StringBuffer errorMessage = new StringBuffer("");
                    boolean result = daonVoice.verify(handle, audioData, embedding, score, error, errorMessage);
                    // An empty message is passed as null so callers can test for absence instead
                    // of an empty string.
                    new Handler(Looper.getMainLooper()).post(new MyRunnable(voiceCallback, result, score, error, errorMessage.length() < 1 ? null : errorMessage.toString(), MyRunnable.Type.Verify));
                }
            }
        }).start();
    }

    /**
     * <p>Verify user and detect spoof for Voice and Voice (replay attack) modalities.</p>
     *
     * <p>The result, score, error code and error message (null if empty) are passed to the callback on the main thread.</p>
     *
     * @param audioData         Voice and Voice (replay attack) verify audio
     * @param embedding         biometric data. at this point Voice and Voice (replay attack) enrolment fingerprint
     * @param voiceCallback     callback
     */
    public void verifyReplayAudio(final byte[] audioData, final byte[] embedding, final DaonVoiceCallback voiceCallback) {
        // Copied to locals before validation and the worker, so a concurrent change to the fields
        // cannot split the request.
        final String localLanguage = language;
        final String localPhraseId = phraseId;
        final int localFrequency = frequency;

        // Validate the input parameters
        if ( localLanguage == null && localPhraseId == null ) {
            // Validation failures here are delivered through verifyReplayComplete with code 1000,
            // synchronously and before any thread starts.
            voiceCallback.verifyReplayComplete(false, 0, ERROR_INCORRECT_PARAMETERS, "Language and PhraseId must be set");
            return;
        }
        if ( localLanguage == null ) {
            voiceCallback.verifyReplayComplete(false, 0, ERROR_INCORRECT_PARAMETERS, "Language must be set");
            return;
        }
        if ( localPhraseId == null ) {
            voiceCallback.verifyReplayComplete(false, 0, ERROR_INCORRECT_PARAMETERS, "PhraseId must be set");
            return;
        }

        // Out-parameters filled by verifyReplay and read on the main thread.
        final int[] error = new int[] { 0 };
        final double[] score = new double[] { 0.0d };
        final DaonVoice daonVoice = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(sharedLock) {
                    StringBuffer errorMessage = new StringBuffer("");
                    boolean result = daonVoice.verifyReplay(handle, audioData, embedding, localLanguage, localPhraseId, localFrequency, score, error, errorMessage);
                    // An empty message is passed as null, as in verifyAudio.
                    new Handler(Looper.getMainLooper()).post(new MyRunnable(voiceCallback, result, score, error, errorMessage.length() < 1 ? null : errorMessage.toString(), MyRunnable.Type.VerifyReplay));
                }
            }
        }).start();
    }

    /**
     * <p>Runnable to run in main looper.</p>
     *
     */
    private static class MyRunnable implements Runnable {
        /**
         * Selects which callback method run invokes.
         */
        enum Type {
            Enrol, Verify, EnrolReplay, VerifyReplay
        }

        private final DaonVoiceCallback callback;
        private final int[] error;
        private final byte[] data;
        private final boolean result;
        private final double[] score;
        private final String message;
        private Type type;

        /**
         * Used for the enrolment types. result and score are fixed to false and 0.0 because those
         * callbacks do not read them.
         */
        MyRunnable(DaonVoiceCallback callback, byte[] data, int[] error, String message, Type type) {
            this.callback = callback;
            this.error = error;
            this.message = message;
            this.data = data;
            this.result = false;
            this.score = new double[]{0.0};
            this.type = type;
        }

        /**
         * Used for the verify types. The score and error arrays are the ones the native call wrote
         * into.
         */
        MyRunnable(DaonVoiceCallback callback, boolean result, double[] score, int[] error, String message, Type type) {
            this.callback = callback;
            this.error = error;
            this.message = message;
            this.data = null;
            this.result = result;
            this.score = score;
            this.type = type;
        }

        @Override
        public void run() {
            // With a null callback the outcome is dropped.
            if ( callback != null ) {
                // Only the first element of each out-parameter array is passed on.
                if ( type == Type.Enrol ) {
                    callback.enrollComplete(data, error[0], message);
                }
                else if ( type == Type.Verify ) {
                    callback.verifyComplete(result, score[0], error[0], message);
                }
                else if ( type == Type.EnrolReplay ) {
                    callback.enrollReplayComplete(data, error[0], message);
                }
                else if ( type == Type.VerifyReplay ) {
                    callback.verifyReplayComplete(result, score[0], error[0], message);
                }
            }
        }
    }
}
