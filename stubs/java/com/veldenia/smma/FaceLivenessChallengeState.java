package com.veldenia.smma;

/**
 * Stand-in for the recognition kit engine's liveness challenge state (native engine, not available). The stand-in's
 * challenge (liveness type 4) asks the user to move: it passes when the face moves between frames and fails when it
 * stays still, as a photo does.
 */
public class FaceLivenessChallengeState {

    public static final int IN_PROGRESS = 0;
    public static final int PASSED = 1;
    public static final int FAILED = 2;

    private final int status;

    FaceLivenessChallengeState(int status) {
        this.status = status;
    }

    public int getChallengeStatus() {
        return status;
    }

    public String getChallengeStatusString() {
        return status == PASSED ? "PASSED" : status == FAILED ? "FAILED" : "IN_PROGRESS";
    }

    public String getChallengeTargetString() {
        return "MOVE_HEAD";
    }

    public String getChallengeFeedbackString() {
        return status == IN_PROGRESS ? "Move your head slightly" : "";
    }

    public String getChallengeFailureStatusString() {
        return status == FAILED ? "NO_MOVEMENT" : "";
    }
}
