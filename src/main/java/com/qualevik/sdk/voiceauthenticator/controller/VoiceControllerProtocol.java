/*
 * Adds voice capture to the base capture protocol: starting capture, timed recording, stopping or
 * cancelling it, processing a recorded sample, enrolling several buffers and verifying one.
 * Results come back through single-method listener interfaces, most calls also taking a
 * CaptureCompleteListener. Each result object extends VoiceProcessingResult, so every result
 * carries an error code and message.
 */
package com.qualevik.sdk.voiceauthenticator.controller;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;

import java.util.HashMap;
import java.util.List;

public interface VoiceControllerProtocol extends CaptureControllerProtocol {
	boolean isRecording();
	int getRmsPower();

	void startVoiceCapture(VoiceInitializedListener listener,
						   CaptureCompleteListener captureListener);

	void startRecording(final RecordingTimeoutListener timeoutListener);
	void startRecording(final int timeoutMs, final RecordingTimeoutListener timeoutListener);
	void stopRecording(AudioProcessingCompleteListener altVoiceResultListener,
						CaptureCompleteListener captureListener);
	void cancelRecording();

	void processRecordedSample(final byte[] sample, boolean encodeOgg,
							   AudioProcessingCompleteListener altVoiceResultListener,
							   CaptureCompleteListener captureListener);

	/**
	 * Enrolment takes a list of byte buffers while verification takes a single array; both pass
	 * the audio format as a string and report through their own listener type.
	 */
	void enrollAudio(final List<byte[]> audioBuffers, String format, EnrolResultListener resultListener, CaptureCompleteListener captureListener);
	void verifyAudio(final byte[] audio, String format, VerifyResultListener verifyResultListener, CaptureCompleteListener captureListener);

	String getPhraseToSpeak();

	// Error message method
	String getVoiceSdkErrorMessage(int code);

	// Callback invoked when voice capture times out
	interface CaptureTimeoutListener {
		void onCaptureTimeout();
	}

	// Callback to handle success or error during the initialization process
	interface VoiceInitializedListener {
		void onVoiceInitialized(Exception e);
	}

	interface RecordingTimeoutListener {
		void onRecordingTimeout();
	}

	interface AudioProcessingCompleteListener {
		void onAudioProcessingComplete(AudioProcessingCompleteResult result);
	}

	interface EnrolResultListener {
		void onEnrolResult(VoiceProcessingResult result);
	}

	interface VerifyResultListener {
		void onVerifyResult(VerifyResult result);
	}

	/**
	 * Subclasses add their own data, so a caller can read the error code from any result without
	 * knowing which kind it is.
	 */
	class VoiceProcessingResult {
		private int errorCode;
		private String errorMessage;

		public VoiceProcessingResult(int errorCode, String errorMessage) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	class AudioProcessingCompleteResult extends VoiceProcessingResult {
		private HashMap<String, Double> results;
		private String audioDataFormat;
		private byte[] audioData;

		/**
		 * Argument order differs from field order: the score map comes first, then the error code
		 * and message, then the audio bytes before their format string.
		 */
		public AudioProcessingCompleteResult(HashMap<String, Double> results, int errorCode, String errorMessage
				, byte[] audioData, String audioDataFormat) {
			super(errorCode, errorMessage);
			this.results = results;
			this.audioData = audioData;
			this.audioDataFormat = audioDataFormat;
		}

		/**
		 * Returns the stored array itself, not a copy, so a caller that changes it also changes
		 * what this result holds.
		 */
		public byte[] getAudioData() {
			return audioData;
		}

		public String getAudioDataFormat() {
			return audioDataFormat;
		}

		public HashMap<String, Double> getResults() {
			return results;
		}
	}

	class VerifyResult extends VoiceProcessingResult {
		private boolean success;
		private double score;
		/**
		 * The success flag and the error code are stored independently, and nothing here derives
		 * one from the other.
		 */
		public VerifyResult(boolean success, double score, int errorCode, String errorMessage) {
			super(errorCode, errorMessage);
			this.success = success;
			this.score = score;
		}

		public double getScore() {
			return score;
		}


		public boolean isSuccess() {
			return success;
		}
	}


	
}
