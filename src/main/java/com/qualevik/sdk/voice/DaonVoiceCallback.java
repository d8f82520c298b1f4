/*
 * Extends the quality callback with completion methods for enrolment, verification and their
 * replay variants, each reporting an error code and message.
 */
package com.qualevik.sdk.voice;

public interface DaonVoiceCallback extends DaonVoiceQualityCallback {

	void enrollComplete(byte[] audio, int errorCode, String errorMessage);

	void verifyComplete(boolean result, double score, int errorCode, String errorMessage);

	void enrollReplayComplete(byte[] audio, int errorCode, String errorMessage);

	void verifyReplayComplete(boolean result, double score, int errorCode, String errorMessage);

}
