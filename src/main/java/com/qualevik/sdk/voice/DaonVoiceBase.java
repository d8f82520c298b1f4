/*
 * Abstract voice-engine wrapper: the constructor collects model file names from the app package
 * and passes them to the subclass's initialise, which returns the handle that the other calls use.
 * validateAudioQuality checks its inputs on the caller's thread, then runs the subclass's quality
 * check on a new thread and posts the outcome to the main thread through MyRunnable. That worker
 * and close both hold the static sharedLock, so checks from any instance run one at a time and a
 * handle is never released during a check. close zeroes the handle, after which getPhraseText
 * fails with ERROR_NOT_INITIALIZED.
 */
package com.qualevik.sdk.voice;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class DaonVoiceBase implements Closeable {

	/**
	 * Keys of the result map produced by quality and handed to the callback; RESULT_CODE holds the
	 * outcome code as a Double.
	 */
	public static final String RESULT_CODE = "quality.result.code";
	public static final String RESULT_LOUDNESS = "quality.result.loudness";
	public static final String RESULT_LOUDNESS_MAX = "quality.result.loudness.max";
	public static final String RESULT_SIGNAL_LEVEL = "quality.result.signal.level";
	public static final String RESULT_SIGNAL_LEVEL_MIN = "quality.result.signal.level.min";
	public static final String RESULT_DURATION = "quality.result.duration";
	public static final String RESULT_DURATION_MIN = "quality.result.duration.min";
	public static final String RESULT_VOICE_ACTIVITY_LEVEL = "quality.result.voice.activity.level";
	public static final String RESULT_VOICE_ACTIVITY_LEVEL_MIN = "quality.result.voice.activity.level.min";
	public static final String RESULT_SPEECH_ACTIVITY_SCORE_RATIO = "quality.result.speech.activity.score.ratio";
	public static final String RESULT_TEXT_VALIDATION_SCORE = "quality.result.tv.score";
	public static final String RESULT_TEXT_VALIDATION_SCORE_MIN = "quality.result.tv.score.min";
	public static final String RESULT_TEXT_VALIDATION_SCORE_RATIO = "quality.result.tv.score.ratio";
	public static final String RESULT_TEXT_VALIDATION_ALIGN_SCORE = "quality.result.tv.align.score";
	public static final String RESULT_TEXT_VALIDATION_ALIGN_SCORE_MAX = "quality.result.tv.align.score.max";
	public static final String RESULT_RECORDING_QUALITY_SCORE_RATIO = "quality.result.score.recording.quality";
	public static final String MIN_SIGNAL_LEVEL_THRESHOLD = "daon.voice.min.signal.level.threshold";
	public static final String MIN_DURATION_THRESHOLD = "daon.voice.min.duration.threshold";
	public static final String MAX_LOUDNESS_THRESHOLD = "daon.voice.max.loudness.threshold";
	public static final String MIN_VOICE_ACTIVITY_LEVEL_THRESHOLD = "daon.voice.min.voice.activity.level.threshold";
	public static final String MAX_TEXT_VALIDATION_ALIGN_THRESHOLD = "daon.voice.max.tv.align.threshold";
	public static final String MIN_TEXT_VALIDATION_SCORE_THRESHOLD = "daon.voice.min.tv.score.threshold";
	public static final int RESULT_PASS = 0;
	public static final int FAILED_TOO_SOFT = 1;
	public static final int FAILED_TOO_NOISY = 2;
	public static final int FAILED_TOO_SOFT_SPEECH_CLARITY = 3;
	public static final int FAILED_UTTERANCE_TOO_SHORT = 4;
	public static final int FAILED_TOO_LOUD = 5;
	public static final int FAILED_FILE_IS_CORRUPTED = 6;
	public static final int FAILED_FILE_IS_EMPTY = 7;
	public static final int FAILED_WRONG_UTTERANCE_DETECTED = 8;
	public static final int FAILED_UNSUPPORTED_FORMAT = 9;
	public static final int FAILED_UNKNOWN_BACKGROUND_MODEL = 100;
	public static final int FAILED_BACKGROUND_MODEL_MISMATCH = 101;
	public static final int FAILED_MULTIPLE_FREQUENCIES = 102;
	public static final int FAILED_UNKNOWN_UTTERANCE_MODEL = 103;
	public static final int FAILED_UNKNOWN_NONUTTERANCE_MODEL = 104;
	public static final int FAILED_INVALID_TEMPLATE = 107;
	/**
	 * Codes from 1000 up are set in this class: INCORRECT_PARAMETERS by the input checks,
	 * EXCEPTION_OCCURRED when no code comes back, NOT_INITIALIZED by getPhraseText.
	 */
	public static final int ERROR_INCORRECT_PARAMETERS = 1000;
	public static final int ERROR_EXCEPTION_OCCURRED = 1001;
	public static final int ERROR_NOT_INITIALIZED = 1002;
	/**
	 * Static, so it is shared by every instance: quality checks and close calls across all
	 * instances never overlap.
	 */
	protected static Object sharedLock = new Object();
	/**
	 * Zero means no engine or already closed; getPhraseText and close both test for it.
	 */
	protected long handle;
	/**
	 * These defaults are used by getPhraseText, and by validateAudioQuality only when text
	 * validation is on.
	 */
	protected String phraseId = "P101";
	protected String language = "EnUs";
	protected int frequency = 16000;
	private Hashtable results;
	private AssetManager assets;
	private HashMap<String, Double> customParams;
	/**
	 * Filled by listAssetFiles before initialise receives it, in the archive's entry order.
	 */
	private List<String> bgmModels = new LinkedList<>();
	private boolean textValidation = false;
	private boolean quality = true;
	private DaonVoiceQualityCallback daonVoiceQualityCallback;

	/**
	 * If getAssets returns null, no scan happens and an empty list goes to initialise; a null
	 * modelDir is passed on as a null path.
	 */
	DaonVoiceBase(Context context, String assetSubdir, File modelDir) {
		assets = context.getAssets();
		if (assets != null) {
			listAssetFiles(context, assetSubdir != null ? assetSubdir : "");
		}
		handle = initialise(assets, bgmModels, modelDir == null ? null : modelDir.getAbsolutePath());
		customParams = new HashMap<>();
	}

	/**
	 * Reads every entry of the installed package archive and keeps names ending in .bin or
	 * .bin.bz2, cutting the first seven characters, so "assets/m/a.bin" becomes "m/a.bin". Any
	 * exception is swallowed, leaving whatever names were already added.
	 */
	private void listAssetFiles(Context context, String subdir) {
		try {
			ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);

			try {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();

				while(entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					if (name.endsWith(".bin") || name.endsWith(".bin.bz2")) {
						bgmModels.add(name.substring("assets/".length()));
					}
				}
			} finally {
				zipFile.close();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void close() {
		// Zeroing the handle inside the lock makes repeated calls, including the one from
		// finalize, do nothing.
		synchronized(sharedLock) {
			if (this.handle != 0L) {
				this.close(this.handle);
				this.handle = 0L;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.close();
	}

	public String getPhraseText() throws DaonVoiceException {
		if (this.handle == 0L) {
			throw new DaonVoiceException(ERROR_NOT_INITIALIZED, "Unexpected error: handle is null");
		} else {
			return phraseText(this.handle, this.language, this.phraseId, this.frequency);
		}
	}

	/**
	 * A null map clears all custom values; otherwise entries are merged, replacing values for keys
	 * already present and keeping the others.
	 */
	public void setCustomQualityParams(HashMap<String, Double> customParams) {
		if (customParams == null) {
			this.customParams.clear();
		} else {
			this.customParams.putAll(customParams);
		}
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setPhraseId(String phraseId) {
		this.phraseId = phraseId;
	}

	public void setQuality(boolean quality) {
		this.quality = quality;
	}

	public void setTextValidation(boolean textValidation) {
		this.textValidation = textValidation;
	}

	public void validateAudioQuality(byte[] audio, DaonVoiceQualityCallback daonVoiceQualityCallback) {
		// Snapshotting the custom values, flags, language, phrase and frequency now means setter
		// calls made while the worker runs do not affect this check.
		final HashMap<String, Double> currentCustomParams = new HashMap<>();
		currentCustomParams.putAll(customParams);
		// Failed input checks call the callback directly on the caller's thread with
		// ERROR_INCORRECT_PARAMETERS; only a check that passes them reports later, on the main
		// thread.
		if (audio != null && audio.length != 0) {
			if (textValidation) {
				if (language == null && phraseId == null) {
					daonVoiceQualityCallback.qualityComplete(null, ERROR_INCORRECT_PARAMETERS, "Language and PhraseId must be set");
					return;
				}
				if (language == null) {
					daonVoiceQualityCallback.qualityComplete(null, ERROR_INCORRECT_PARAMETERS, "Language must be set");
					return;
				}
				if (phraseId == null) {
					daonVoiceQualityCallback.qualityComplete(null, ERROR_INCORRECT_PARAMETERS, "PhraseId must be set");
					return;
				}
			}
			if (!textValidation && !quality) {
				daonVoiceQualityCallback.qualityComplete(null, ERROR_INCORRECT_PARAMETERS, "Quality and/or TextValidation must be enabled");
				return;
			}
			// With text validation off, language and phrase are sent as null, even if set.
			final String localLanguage = textValidation ? language : null;
			final String localPhraseId = textValidation ? phraseId : null;
			final int currentFrequency = frequency;
			final boolean currentQuality = quality;

			// The audio array is used by reference on the worker thread, so it should not be
			// changed until the callback runs.
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (sharedLock) {
						StringBuffer codeText = new StringBuffer("");
						// The handle field is read inside the lock, so a close that got the lock
						// first makes this call receive 0.
						HashMap<String, Double> map = quality(handle, audio, currentQuality, localLanguage, localPhraseId, currentFrequency, currentCustomParams, codeText);
						Handler handler = new Handler(Looper.getMainLooper());
						// Without a map or a RESULT_CODE entry the code stays 1001; a stored 4.0
						// becomes 4, FAILED_UTTERANCE_TOO_SHORT.
						int retrievedCode = ERROR_EXCEPTION_OCCURRED;
						if (map != null && !map.isEmpty()) {
							Double code = map.get(RESULT_CODE);
							if (code != null) {
								retrievedCode = code.intValue();
							}
						}
						// Text written into codeText by quality becomes the message; an empty
						// buffer gives a null message.
						handler.post(new MyRunnable(daonVoiceQualityCallback, map, retrievedCode, codeText.length() < 1 ? null : codeText.toString()));
					}
				}
			}).start();
		} else {
			daonVoiceQualityCallback.qualityComplete(null, ERROR_INCORRECT_PARAMETERS, "Null or zero-bytes audio");
		}
	}

	abstract String phraseText(long handle, String language, String phraseId, int frequency) throws DaonVoiceException;

	/**
	 * Fills codeText with any message text and returns the result map, whose RESULT_CODE entry
	 * carries the outcome.
	 */
	abstract HashMap<String, Double> quality(long handle, byte[] audio, boolean quality, String language, String phraseId, int frequency, HashMap<String, Double> customParams, StringBuffer codeText);

	/**
	 * The returned value becomes the handle; 0 is treated everywhere as not initialised.
	 */
	abstract long initialise(Object assets, Object modelFiles, String modelDir);

	abstract void close(long handle);

	/**
	 * Carries one result to the main looper and drops it when no callback was given.
	 */
	private static class MyRunnable implements Runnable {
		private final int error;
		private final HashMap<String, Double> hash;
		private final DaonVoiceQualityCallback callback;
		private final String message;

		MyRunnable(DaonVoiceQualityCallback callback, HashMap<String, Double> hash, int error, String message) {
			this.error = error;
			this.hash = hash;
			this.callback = callback;
			this.message = message;
		}

		@Override
		public void run() {
			if (this.callback != null) {
				this.callback.qualityComplete(this.hash, this.error, this.message);
			}
		}
	}
}
