/*
 * Camera-side palm scan and liveness outcomes; each constant carries a mutable message and a score
 * that starts at -1.
 */
package com.qualevik.sdk.palmauthenticator.camera;

import com.redrockbiometrics.palm.PalmMessage;

public enum CameraEvent {
    ON_SCAN_SUCCESS,
    ON_SCAN_FAILURE,
    ON_PALM_DETECTED,
    ON_SAVE_PALM_SUCCESS,
    ON_LIVENESS_CHECK_RESULT,
    ON_LIVENESS_STARTED,
    ON_LIVENESS_FINISHED,
    ON_ERROR;

    public PalmMessage message;
    public float score = -1;
}
