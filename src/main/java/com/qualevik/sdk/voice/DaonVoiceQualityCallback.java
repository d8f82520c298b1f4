package com.qualevik.sdk.voice;

import java.util.HashMap;

/**
 * Receives the result of a quality check of one recording: the engine's figures (keys RESULT_* of the engine),
 * the result code (0 passes) and the engine's message, if any.
 */
public interface DaonVoiceQualityCallback {

    void qualityComplete(HashMap<String, Double> results, int resultCode, String message);
}
