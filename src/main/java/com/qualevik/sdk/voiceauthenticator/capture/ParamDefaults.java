/*
 * Holds shared constants for voice capture: a default phrase, model and frequency, the keys for
 * reading those settings from JSON, and fixed values for timeouts, thresholds, compression and
 * quality checks. Fields declared in an interface are implicitly static, so callers read them
 * through the interface name or by implementing it.
 */
package com.qualevik.sdk.voiceauthenticator.capture;

public interface ParamDefaults {

	public final static String DEFAULT_PHRASEID = "P101";	
	public final static String DEFAULT_DISPLAY_PHRASE = "My identity is secure because my voice is my passport, verify me.";
	public final static String DEFAULT_MODEL = "EnUs";
	public final static String DEFAULT_FREQUENCY = "16000";

	public final static String JSON_DEFAULT = "default";
	public final static String JSON_MODEL = "model";
	public final static String JSON_PHRASEID = "phrase";
	public final static String JSON_FREQUENCY = "frequency";
	public final static String JSON_DISPLAYPHRASE = "display";	
	
	public final static int ANIM_DURATION = 300;
	
	public final static boolean SAVE_ENROLLMENT_SAMPLES = false;	
	
	public final static int VOICE_RECOGNITION_TIMEOUT = 30000;
	
	public final static float VOICE_RECOGNITION_THRESHOLD = 0;
	public final static boolean VOICE_OGG_COMPRESSION_ENABLED = true;
	public final static boolean VOICE_QUALITY_ENABLED = true;
	public final static float VOICE_QUALITY_THRESHOLD = 0.65f;

}
