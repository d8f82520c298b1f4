package com.qualevik.sdk.faceauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.controller.BaseClientCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

import java.util.Collection;

/**
 * The face authenticator's controller: the face is enrolled and verified on the device, and a failed verification
 * attempt (a face that does not match or fails the liveness check) goes to the FIDO client's lock-out rules, through
 * {@link FaceAdosLockingController}, which does the face work.
 */
public class FaceCaptureController extends BaseClientCaptureController implements FaceControllerProtocol {

    /** The name of the enrolled face in the enrolment storage. */
    public static final String TEMPLATE = "face.template";

    private FaceAdosLockingController face;

    @Override
    public void initialize(Context context, Bundle attributes) {
        super.initialize(context, attributes);
        face = new FaceAdosLockingController(this, context);
    }

    @Override
    protected String getCounterStorageId() {
        return "PREFS_FaceAuthCounter";
    }

    @Override
    public void startFaceCapture(int width, int height, FaceAnalysisListener listener,
                                 CaptureCompleteListener completeListener) {
        startCapture();
        setCaptureCompleteListener(completeListener);
        face.start(width, height, listener, completeListener);
    }

    @Override
    public void analyzeFrame(byte[] frame) {
        face.processFrame(frame);
    }

    @Override
    public void stopFaceCapture() {
        face.stop();
    }

    @Override
    public void resumeAuthenticationProcessing() {
        face.resume();
    }

    @Override
    public YUV captureImage() {
        return face.captureImage();
    }

    @Override
    public void authenticateImage(YUV image, int rotation, VerifyResultListener listener) {
        face.verify(image, listener);
    }

    @Override
    public void enrolImage(YUV image) {
        face.enrol(image);
    }

    @Override
    public boolean isLivenessEnabled() {
        return face.isLivenessEnabled();
    }

    @Override
    public Collection<LivenessType> getExpectedLivenessTypes() {
        return face.getExpectedLivenessTypes();
    }

    @Override
    public boolean isShowScore() {
        return getBooleanExtension("show.score", false);
    }

    @Override
    public boolean isShowFace() {
        return getBooleanExtension("show.face", false);
    }

    @Override
    public float getRecognitionThreshold() {
        return face.getRecognitionThreshold();
    }

    @Override
    public void destroy() {
        face.stop();
        super.destroy();
    }
}
