package com.qualevik.sdk.faceauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.ClientLockingProtocol;
import com.qualevik.sdk.authenticator.controller.OnAttemptFailedListener;
import com.qualevik.sdk.authenticator.data.Storage;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.BundleUtils;
import com.qualevik.sdk.face.FaceEngine;
import com.qualevik.sdk.face.RecognitionResult;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.face.liveness.SensoryFaceRecognizer;
import com.qualevik.sdk.faceauthenticator.R;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The face work of one capture, for the controller (the protocol) that the SDK and the screen talk to: it analyses
 * each frame with the face engine, runs the liveness check (the recognition kit's, through
 * {@link SensoryFaceRecognizer}) where one is on, keeps the best photos, enrols a photo's face in the authenticator's
 * enrolment storage and verifies a photo against it. An attempt ends in a match, or in a spoof, a timeout
 * ("recognition.timeout" ms) or a mismatch, each handed to a subclass, which decides with {@link #notifyOnFailure}
 * whether the user may try again or the authenticator is locked.
 */
abstract class FaceControllerBase {

    static final int ERROR_TIMEOUT = 302;
    static final int ERROR_NO_FACE = 303;
    static final int ERROR_NOT_ENROLLED = 304;
    private static final int ERROR_STORAGE = 1;

    /** The best photos of the current attempt, by their engine score. */
    final BestImages bestImages = new BestImages();

    private final CaptureControllerProtocol protocol;
    private final Context context;
    private final FaceEngine engine = new FaceEngine();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::onTimeout;
    private FaceControllerProtocol.FaceAnalysisListener analysisListener;
    private CaptureCompleteListener completeListener;
    private SensoryFaceRecognizer livenessCheck;
    private YUV lastImage;
    private int width;
    private int height;
    private int frameNumber;
    private boolean stopped = true;
    private boolean ignoringFrames;
    private boolean faceFoundAndQualityMetOnce;
    private boolean verificationEnabled;

    FaceControllerBase(CaptureControllerProtocol protocol, Context context) {
        this.protocol = protocol;
        this.context = context;
    }

    /** The code of a face that did not match. */
    protected abstract int getErrorCode();

    /** The code of a face that failed the liveness check. */
    protected abstract int getSecondaryErrorCode();

    protected abstract boolean isLivenessEnabled();

    /** Starts a new attempt's counting. */
    protected abstract void reset();

    /** A photo matched (or was enrolled); the capture completes next. */
    abstract void onCaptureComplete();

    /** An enrolment call came in a verification. */
    abstract void enrolmentUnsupported();

    protected abstract void handleSpoofError(AuthenticatorError error);

    protected abstract void handleTimeoutError(AuthenticatorError error);

    protected abstract void handleError(AuthenticatorError error);

    /** Frames stop being analysed, after a success or not. */
    void onStopped(boolean success) {
        stopped = true;
        handler.removeCallbacks(timeout);
    }

    /** Each analysed frame; a centred, near, well-lit face counts as found. */
    protected void onFrameResult(YUV image, Result result) {
        if (result.isFaceFound() && result.getQualityResult().hasAcceptableQuality()) {
            faceFoundAndQualityMetOnce = true;
        }
    }

    /** Ends the liveness check of the attempt. */
    void cleanup() {
        if (livenessCheck != null) {
            livenessCheck.stop();
            livenessCheck = null;
        }
    }

    CaptureControllerProtocol getProtocol() {
        return protocol;
    }

    Context getContext() {
        return context;
    }

    /** "liveness.type" (PASSIVE unless set); a registration checks liveness only with "liveness.enroll". */
    FaceControllerProtocol.LivenessType getLivenessType() {
        return livenessType("liveness.type", FaceControllerProtocol.LivenessType.PASSIVE);
    }

    FaceControllerProtocol.LivenessType getSecondaryLivenessType() {
        return livenessType("liveness.secondary.type", FaceControllerProtocol.LivenessType.NONE);
    }

    private FaceControllerProtocol.LivenessType livenessType(String extension,
                                                             FaceControllerProtocol.LivenessType defaultType) {
        if (protocol.isRegistration() && !protocol.getBooleanExtension("liveness.enroll", false)) {
            return FaceControllerProtocol.LivenessType.NONE;
        }
        String name = BundleUtils.getString(protocol.getExtensions(), extension, defaultType.name());
        return FaceControllerProtocol.LivenessType.valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
    }

    /** The checks the device runs, whose liveness events the screen waits for. */
    Collection<FaceControllerProtocol.LivenessType> getExpectedLivenessTypes() {
        List<FaceControllerProtocol.LivenessType> types = new ArrayList<>();
        for (FaceControllerProtocol.LivenessType type : new FaceControllerProtocol.LivenessType[]{
                getLivenessType(), getSecondaryLivenessType()}) {
            if ((type == FaceControllerProtocol.LivenessType.PASSIVE
                    || type == FaceControllerProtocol.LivenessType.RESERVED) && !types.contains(type)) {
                types.add(type);
            }
        }
        return types;
    }

    float getRecognitionThreshold() {
        return Float.parseFloat(BundleUtils.getString(protocol.getExtensions(), "recognition.threshold", "0.8"));
    }

    boolean isIgnoringFrames() {
        return ignoringFrames;
    }

    void stopIgnoringFrames() {
        ignoringFrames = false;
    }

    /** Clears what the attempt has seen and starts its liveness check and timeout again. */
    void resetCounters() {
        faceFoundAndQualityMetOnce = false;
        lastImage = null;
        cleanup();
        handler.removeCallbacks(timeout);
        if (!stopped) {
            handler.postDelayed(timeout, protocol.getIntegerExtension("recognition.timeout", 30000));
        }
    }

    void sendLivenessEvent(FaceControllerProtocol.LivenessEventInfo info) {
        if (analysisListener != null) {
            analysisListener.onLivenessEvent(info);
        }
    }

    int getFrameNumber() {
        return frameNumber;
    }

    void incrementFrameNumber() {
        frameNumber++;
    }

    /** A verification keeps accepting photos until one matches; a registration enrols one. */
    boolean isVerificationRequired() {
        return !protocol.isRegistration();
    }

    void setVerificationEnabled() {
        verificationEnabled = true;
    }

    boolean isFaceFoundAndQualityMetOnce() {
        return faceFoundAndQualityMetOnce;
    }

    /**
     * A failed attempt: the capture ends if the authenticator is now locked; otherwise the screen is told and the
     * user may try again (a registration counts its failed attempts).
     */
    void notifyOnFailure(AuthenticatorError error, OnAttemptFailedListener.OnAttemptFailedResult result) {
        onStopped(false);
        if (result.getLockInfo().getState() != Authenticator.Lock.UNLOCKED
                && protocol instanceof BaseCaptureController) {
            ((BaseCaptureController) protocol).notifyListenerThatAuthenticatorIsLocked(result.getLockInfo(),
                    completeListener);
            return;
        }
        if (completeListener != null) {
            completeListener.onCaptureComplete(new CaptureCompleteResult(BaseCaptureController.ATTEMPT_FAILED, error));
        }
        if (protocol.isRegistration()) {
            protocol.notifyFailedRegistrationAttempt();
        }
    }

    // ------------------------------------------------------------------------------------------ the protocol's work

    void start(int width, int height, FaceControllerProtocol.FaceAnalysisListener analysisListener,
               CaptureCompleteListener completeListener) {
        this.width = width;
        this.height = height;
        this.analysisListener = analysisListener;
        this.completeListener = completeListener;
        frameNumber = 0;
        resume();
    }

    void resume() {
        stopped = false;
        verificationEnabled = true;
        bestImages.clear();
        reset();
    }

    void stop() {
        onStopped(false);
    }

    YUV captureImage() {
        YUV best = bestImages.best();
        return best != null ? best : lastImage;
    }

    void processFrame(byte[] data) {
        if (stopped || ignoringFrames || analysisListener == null) {
            return;
        }
        frameNumber++;
        YUV image = new YUV(data.clone(), width, height);
        lastImage = image;
        Result result = engine.analyze(image);
        Bundle liveness = null;
        if (isLivenessEnabled() && !getExpectedLivenessTypes().isEmpty()) {
            if (livenessCheck == null) {
                livenessCheck = new SensoryFaceRecognizer(context, 0);
            }
            liveness = livenessCheck.analyze(data, width, height, livenessSettings());
            result.getBundle().putInt(Result.LIVENESS_STATE, livenessState(liveness));
        }
        onFrameResult(image, result);
        analysisListener.onImageAnalyzed(image, result, result.isFaceFound());
        if (liveness == null || stopped || ignoringFrames) {
            return;
        }
        if (liveness.getString("result.error") != null) {
            ignoringFrames = true;
            handleError(new AuthenticatorError(getSecondaryErrorCode(), liveness.getString("result.error")));
        } else if (liveness.getBoolean("status.spoof")) {
            ignoringFrames = true;
            handleSpoofError(new AuthenticatorError(getSecondaryErrorCode(),
                    context.getString(R.string.face_liveness_failed)));
        } else if (liveness.getBoolean("status.liveness")) {
            ignoringFrames = true;
            sendLivenessEvent(new FaceControllerProtocol.LivenessEventInfo(
                    getExpectedLivenessTypes().iterator().next(), captureImage(), frameNumber, true));
        }
    }

    private Bundle livenessSettings() {
        Bundle settings = new Bundle();
        settings.putInt("liveness.settings.security", protocol.getIntegerExtension("liveness.security", 3));
        settings.putBoolean("liveness.settings.eyes.open", protocol.getBooleanExtension("liveness.eyes.open", false));
        settings.putInt("liveness.settings.eyes.security", protocol.getIntegerExtension("liveness.eyes.security", 2));
        return settings;
    }

    private static int livenessState(Bundle liveness) {
        if (liveness.getBoolean("status.spoof")) {
            return 4;
        }
        if (liveness.getBoolean("status.liveness")) {
            return 3;
        }
        return liveness.containsKey("status.frames") ? 2 : 1;
    }

    private void onTimeout() {
        if (stopped) {
            return;
        }
        ignoringFrames = true;
        handleTimeoutError(new AuthenticatorError(ERROR_TIMEOUT, context.getString(R.string.face_verify_timeout)));
    }

    /** Verifies the photo against the enrolled face; the frames are compared as the camera gave them. */
    void verify(YUV image, FaceControllerProtocol.VerifyResultListener listener) {
        if (!verificationEnabled) {
            return;
        }
        verificationEnabled = false;
        ignoringFrames = true;
        handler.removeCallbacks(timeout);
        String enrolled;
        try {
            enrolled = storage().read(FaceCaptureController.TEMPLATE);
        } catch (Exception e) {
            protocol.completeCaptureWithError(new AuthenticatorError(ERROR_STORAGE, e.getMessage()));
            return;
        }
        if (enrolled == null) {
            protocol.completeCaptureWithError(new AuthenticatorError(ERROR_NOT_ENROLLED,
                    context.getString(R.string.face_not_enrolled)));
            return;
        }
        RecognitionResult recognition = engine.compare(Base64.decode(enrolled, Base64.NO_WRAP), image);
        boolean match = recognition.getScore() >= getRecognitionThreshold();
        listener.onVerifyResult(match ? 0 : 1, recognition, image);
        if (match) {
            onCaptureComplete();
            onStopped(true);
            protocol.completeCapture(completeListener);
        } else {
            handleError(new AuthenticatorError(getErrorCode(), context.getString(R.string.face_not_matched)));
        }
    }

    /** Enrols the face in the photo; a photo without a face is a failed attempt. */
    void enrol(YUV image) {
        if (!protocol.isRegistration()) {
            enrolmentUnsupported();
            return;
        }
        byte[] template = engine.createTemplate(image);
        if (template == null) {
            notifyOnFailure(new AuthenticatorError(ERROR_NO_FACE, context.getString(R.string.face_none_in_photo)),
                    new OnAttemptFailedListener.OnAttemptFailedResult(
                            new ClientLockingProtocol.LockInfo(Authenticator.Lock.UNLOCKED), null));
            return;
        }
        try {
            storage().write(FaceCaptureController.TEMPLATE, Base64.encodeToString(template, Base64.NO_WRAP));
        } catch (Exception e) {
            protocol.completeCaptureWithError(new AuthenticatorError(ERROR_STORAGE, e.getMessage()));
            return;
        }
        onCaptureComplete();
        onStopped(true);
        protocol.completeCapture(completeListener);
    }

    private Storage storage() {
        return StorageUtils.getEnrolmentStorage(context,
                protocol.getExtensions().getString(BaseCaptureController.AUTHENTICATOR_ID));
    }

    /** Keeps the few best-scored photos. */
    static final class BestImages {
        private static final int KEPT = 3;
        private final List<YUV> images = new ArrayList<>();
        private final List<Float> scores = new ArrayList<>();

        void add(YUV image, float score) {
            int index = 0;
            while (index < scores.size() && scores.get(index) >= score) {
                index++;
            }
            if (index < KEPT) {
                images.add(index, image);
                scores.add(index, score);
                if (images.size() > KEPT) {
                    images.remove(KEPT);
                    scores.remove(KEPT);
                }
            }
        }

        YUV best() {
            return images.isEmpty() ? null : images.get(0);
        }

        void clear() {
            images.clear();
            scores.clear();
        }
    }
}
