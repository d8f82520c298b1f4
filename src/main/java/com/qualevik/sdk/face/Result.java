package com.qualevik.sdk.face;

import android.os.Bundle;

/**
 * What the face engine saw in one frame: whether there is a face, whether it wears a mask, how usable the frame is,
 * and a bundle for what the controller adds (the state of the liveness check under {@link #LIVENESS_STATE}).
 */
public class Result {

    /** The liveness check's state for the frame: 0 off, 1 starting, 2 analysing, 3 live, 4 a spoof. */
    public static final String LIVENESS_STATE = "result.liveness.state";

    private final boolean faceFound;
    private final boolean mask;
    private final QualityResult quality;
    private final Bundle bundle = new Bundle();

    public Result(boolean faceFound, boolean mask, QualityResult quality) {
        this.faceFound = faceFound;
        this.mask = mask;
        this.quality = quality;
    }

    public boolean isFaceFound() {
        return faceFound;
    }

    public boolean hasMask() {
        return mask;
    }

    public QualityResult getQualityResult() {
        return quality;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** How usable the face in a frame is: its size, sharpness, position and light. */
    public static class QualityResult {

        /** The eye distance (pixels) below which a face is too far from the camera. */
        private static final int MIN_EYE_DISTANCE = 40;

        private final int eyeDistance;
        private final float bestImageScore;
        private final boolean faceCentered;
        private final int lighting;

        /**
         * @param bestImageScore the sharpness of the face, 0 to 1
         * @param lighting below 0 too dark, above 0 too bright, 0 good
         */
        public QualityResult(int eyeDistance, float bestImageScore, boolean faceCentered, int lighting) {
            this.eyeDistance = eyeDistance;
            this.bestImageScore = bestImageScore;
            this.faceCentered = faceCentered;
            this.lighting = lighting;
        }

        public int getEyeDistance() {
            return eyeDistance;
        }

        public float getBestImageScore() {
            return bestImageScore;
        }

        public boolean isFaceCentered() {
            return faceCentered;
        }

        public boolean isGoodLighting() {
            return lighting == 0;
        }

        public boolean isFaceTooFar() {
            return eyeDistance < MIN_EYE_DISTANCE;
        }

        /** Centred, near enough and in a good light. */
        public boolean hasAcceptableQuality() {
            return faceCentered && isGoodLighting() && !isFaceTooFar();
        }
    }
}
