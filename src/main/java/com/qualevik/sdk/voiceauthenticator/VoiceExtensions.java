package com.qualevik.sdk.voiceauthenticator;

/**
 * Keys for the authenticator's extensions bundle. These keys have no "daon.voice." prefix, so they
 * are not the same strings as the threshold keys in DaonVoiceBase.
 */
public class VoiceExtensions {

    // Enable Voice Quality Check
    public static final String VOICE_QUALITY_CHECK_ENABLED = "quality.enabled";

    // Enable OGG Compression
    public static final String VOICE_OGG_COMPRESSION_ENABLED = "ogg.enabled";

    // Enable Voice Text Validation
    public static final String VOICE_TEXT_VALIDATION_ENABLED = "text.validation.enabled";

    // Save enrollment samples
    public static final String VOICE_SAVE_ENROLLMENT_SAMPLES = "save.enrollment.data";

    // Minimum signal level
    public static final String VOICE_MIN_SIGNAL_LEVEL_THRESHOLD = "min.signal.level.threshold";

    // Minimum utterance length
    public static final String VOICE_MIN_DURATION_THRESHOLD = "min.duration.threshold";

    // Maximum loudness
    public static final String VOICE_MAX_LOUDNESS_THRESHOLD = "max.loudness.threshold";

    // Minimum voice activity level
    public static final String VOICE_MIN_ACTIVITY_LEVEL_THRESHOLD = "min.activity.level.threshold";

    // Maximum text validation align score
    public static final String VOICE_MAX_TEXT_VALIDATION_ALIGN_THRESHOLD = "max.text.validation.align.threshold";

    // Minimum text validation score
    public static final String VOICE_MIN_TEXT_VALIDATION_SCORE_THRESHOLD = "min.text.validation.score.threshold";

    // Recognition Score Threshold
    public static final String VOICE_RECOGNITION_THRESHOLD = "recognition.threshold";

    // Recognition Timeout
    public static final String VOICE_RECOGNITION_TIMEOUT = "recognition.timeout";

    // Info Extension for recognition score
    public static final String INFO_VOICE_RECOGNITION_SCORE = "info.recognition.score";

    // Info Extension for recognition time
    public static final String INFO_VOICE_RECOGNITION_DURATION = "info.recognition.time";

}
