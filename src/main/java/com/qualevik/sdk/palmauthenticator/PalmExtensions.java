package com.qualevik.sdk.palmauthenticator;

/**
 * String keys for the palm extensions. With liveness enabled, the overall wait is the recognition
 * timeout plus the liveness timeout. Units are not fixed by these constants.
 */
public class PalmExtensions {
    /**
     * Boolean extension to enable / disable the palm liveness checks.
     */
    public static final String PALM_LIVENESS = "liveness.verify";
    /**
     * Integer extension to set the liveness timeout. This is the time to wait, after a palm recognition has occured, to add to
     * the recognition timeout in order for the liveness check to complete before presenting timing out.
     */
    public static final String PALM_LIVENESS_TIMEOUT = "liveness.timeout";
    /**
     * Integer extension to set the recognition timeout. This is the time to wait for a recognition to occur before the
     * palm authentication times out.
     */
    public static final String PALM_RECOGNITION_TIMEOUT = "recognition.timeout";
    /**
     * Boolean extension to enforce using the correct palm during registration and verify operations
     */
    public static final String PALM_SIDEDNESS_ENFORCED = "sidedness.enforced";
    /**
     * Boolean extension to enforce using the front camera.
     */
    public static final String PALM_USE_FRONT_CAMERA = "useFrontCamera";
}
