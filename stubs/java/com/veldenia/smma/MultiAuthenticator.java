package com.veldenia.smma;

/**
 * Stand-in for the recognition kit engine's authenticator (native engine, not available). Each face frame is compared
 * with the enrolled grid (when there is an enrolment); the user is authenticated once a frame correlates with it at
 * least as well as the security level asks. With liveness on (type 1, passive, or 4, a challenge to move), a face
 * counts only after liveness is decided from the frame-to-frame movement of the face: a live face moves a little,
 * a photo held still does not.
 */
public class MultiAuthenticator extends MultiRecognizer {

    public static final int LIVENESS_NONE = 0;
    public static final int LIVENESS_PASSIVE = 1;
    public static final int LIVENESS_CHALLENGE = 4;
    private static final float MIN_MOTION = 0.5f;

    private final int livenessType;
    private final int framePairsNeeded;
    private final float threshold;
    private final float[] enrollment;
    private Frame previous;
    private int framePairs;
    private int movingPairs;
    private int livenessResult = FaceRecognizerState.LIVENESS_UNDECIDED;
    private float score;
    private boolean authenticated;

    /**
     * @param livenessSecurityLevel more frames are watched before liveness is decided at a higher level
     * @param securityLevel the correlation a match needs: 0.70 plus 0.05 a level
     * @param enrollment the enrolled face (from {@link MultiEnroller#getEnrollment()}), or null for liveness alone
     */
    public MultiAuthenticator(int livenessType, int livenessSecurityLevel, int securityLevel, byte[] enrollment) {
        if (livenessType != LIVENESS_NONE && livenessType != LIVENESS_PASSIVE && livenessType != LIVENESS_CHALLENGE) {
            throw new IllegalArgumentException("Unsupported liveness type " + livenessType);
        }
        this.livenessType = livenessType;
        this.framePairsNeeded = 2 + Math.max(0, livenessSecurityLevel);
        this.threshold = 0.70f + 0.05f * securityLevel;
        this.enrollment = enrollment == null ? null : fromBytes(enrollment);
    }

    @Override
    protected void onFrame(Frame frame) {
        if (frame.face && livenessType != LIVENESS_NONE
                && livenessResult == FaceRecognizerState.LIVENESS_UNDECIDED) {
            if (previous != null) {
                framePairs++;
                if (Frame.motion(previous, frame) > MIN_MOTION) {
                    movingPairs++;
                }
                if (framePairs >= framePairsNeeded) {
                    livenessResult = movingPairs * 2 >= framePairs
                            ? FaceRecognizerState.LIVENESS_LIVE : FaceRecognizerState.LIVENESS_SPOOF;
                }
            }
            previous = frame;
        }
        boolean live = livenessType == LIVENESS_NONE || livenessResult == FaceRecognizerState.LIVENESS_LIVE;
        if (enrollment != null && frame.face && live) {
            float frameScore = similarity(enrollment, frame.normalised());
            score = Math.max(score, frameScore);
            authenticated |= frameScore >= threshold;
        }
        FaceLivenessChallengeState challenge = livenessType != LIVENESS_CHALLENGE ? null
                : new FaceLivenessChallengeState(
                livenessResult == FaceRecognizerState.LIVENESS_LIVE ? FaceLivenessChallengeState.PASSED
                        : livenessResult == FaceRecognizerState.LIVENESS_SPOOF ? FaceLivenessChallengeState.FAILED
                        : FaceLivenessChallengeState.IN_PROGRESS);
        state = new FaceRecognizerState(frame.face ? FaceRecognizerState.FACE_FOUND : FaceRecognizerState.FACE_NOT_FOUND,
                frame.light, livenessResult, livenessType, challenge);
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /** The best correlation of a frame with the enrolment so far. */
    public float getScore() {
        return score;
    }
}
