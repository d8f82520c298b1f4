package com.veldenia.smma;

/**
 * Stand-in for the recognition kit engine's face state (native engine, not available): what the last frame showed.
 */
public class FaceRecognizerState {

    /** Face status: none found, found, or not analysed yet. */
    public static final int FACE_NOT_FOUND = 0;
    public static final int FACE_FOUND = 1;
    public static final int UNKNOWN = 3;
    /** Light status. */
    public static final int LIGHT_TOO_DARK = 0;
    public static final int LIGHT_GOOD = 1;
    public static final int LIGHT_TOO_BRIGHT = 2;
    /** Liveness result: a spoof (a still image), a live face, or not decided yet. */
    public static final int LIVENESS_SPOOF = 0;
    public static final int LIVENESS_LIVE = 1;
    public static final int LIVENESS_UNDECIDED = 2;

    private final int faceStatus;
    private final int lightStatus;
    private final int livenessResult;
    private final int livenessType;
    private final FaceLivenessChallengeState challengeState;

    FaceRecognizerState(int faceStatus, int lightStatus, int livenessResult, int livenessType,
                        FaceLivenessChallengeState challengeState) {
        this.faceStatus = faceStatus;
        this.lightStatus = lightStatus;
        this.livenessResult = livenessResult;
        this.livenessType = livenessType;
        this.challengeState = challengeState;
    }

    public int getFaceStatus() {
        return faceStatus;
    }

    public int getLightStatus() {
        return lightStatus;
    }

    public int getLivenessResult() {
        return livenessResult;
    }

    public int getLivenessType() {
        return livenessType;
    }

    public FaceLivenessChallengeState getFaceLivenessChallengeState() {
        return challengeState;
    }
}
