package com.qualevik.sdk.faceauthenticator.controller;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.face.RecognitionResult;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;

import java.util.Collection;

/**
 * What a face screen asks of its controller: to analyse the camera's frames (each one's face and quality, and the
 * liveness check where one is on), to enrol a photo of the user, and to verify a photo against the enrolled face.
 */
public interface FaceControllerProtocol extends CaptureControllerProtocol {

    /**
     * The liveness checks. NONE: no check. PASSIVE: the recognition kit's check on the device, which watches the face
     * move between frames. SERVER: the server checks. RESERVED: the passive check, with frames numbered across
     * captures and only the frames seen while it analyses kept as best images. RESET is no check but an event: the
     * checks have started again.
     */
    enum LivenessType {
        NONE, PASSIVE, SERVER, RESERVED, RESET
    }

    /** A liveness event: its type, the photo it concerns (if any) and the number of the frame it came with. */
    class LivenessEventInfo {
        private final LivenessType type;
        private final YUV image;
        private final int frameNumber;
        private final boolean allLivenessTypesDetected;

        public LivenessEventInfo(LivenessType type, YUV image, int frameNumber) {
            this(type, image, frameNumber, false);
        }

        public LivenessEventInfo(LivenessType type, YUV image, int frameNumber, boolean allLivenessTypesDetected) {
            this.type = type;
            this.image = image;
            this.frameNumber = frameNumber;
            this.allLivenessTypesDetected = allLivenessTypesDetected;
        }

        public LivenessType getType() {
            return type;
        }

        public YUV getImage() {
            return image;
        }

        public int getFrameNumber() {
            return frameNumber;
        }

        /** Whether every check the controller expects has now found the face live. */
        public boolean allLivenessTypesDetected() {
            return allLivenessTypesDetected;
        }
    }

    /** Told what each frame showed, and of liveness events. */
    interface FaceAnalysisListener {
        void onImageAnalyzed(YUV image, Result result, boolean faceFound);

        void onLivenessEvent(LivenessEventInfo info);
    }

    /** Told the outcome of a verification: 0 when the face matched. */
    interface VerifyResultListener {
        void onVerifyResult(int result, RecognitionResult recognitionResult, YUV image);
    }

    /** Starts analysing the frames of a camera of the given preview size; the capture's ending goes to the listener. */
    void startFaceCapture(int width, int height, FaceAnalysisListener listener, CaptureCompleteListener completeListener);

    /** One preview frame (NV21) of the camera. */
    void analyzeFrame(byte[] frame);

    /** Stops analysing frames (the capture itself goes on). */
    void stopFaceCapture();

    /** Starts a new attempt: frames are analysed again and the liveness check starts over. */
    void resumeAuthenticationProcessing();

    /** The best photo of the face the analysed frames gave. */
    YUV captureImage();

    /** Verifies the photo against the enrolled face; a match completes the capture, a mismatch is a failed attempt. */
    void authenticateImage(YUV image, int rotation, VerifyResultListener listener);

    /** Enrols the face in the photo (registration only); this completes the capture. */
    void enrolImage(YUV image);

    boolean isLivenessEnabled();

    Collection<LivenessType> getExpectedLivenessTypes();

    boolean isShowScore();

    boolean isShowFace();

    float getRecognitionThreshold();
}
