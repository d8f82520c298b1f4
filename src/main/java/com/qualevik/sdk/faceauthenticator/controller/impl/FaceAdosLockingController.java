/*
 * Decides how a failed face verification attempt is reported and whether it locks the
 * authenticator, and collects scored frames during capture. Spoof, timeout and generic errors take
 * one of two paths. If the protocol is a ClientLockingProtocol, the error code goes to its
 * onAttemptFailed and the result it returns is forwarded unchanged. Otherwise buildAdosLockInfo
 * counts down a retry total stored on the BaseAdosCaptureController and locks permanently once it
 * reaches zero. Registration failures and timeouts with no usable face report UNLOCKED and use up
 * no retry. Frames go into bestImages through onFrameResult, and onStopped clears them.
 */
package com.qualevik.sdk.faceauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.VerificationAttemptParameters;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseAdosCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.ClientLockingProtocol;
import com.qualevik.sdk.authenticator.controller.OnAttemptFailedListener;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.R;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

public class FaceAdosLockingController extends FaceControllerBase implements VerificationAttemptParameters
{
    FaceAdosLockingController(CaptureControllerProtocol controller, Context context) {
        super(controller, context);
    }

    @Override
    protected int getErrorCode() {
        return 323;
    }

    @Override
    protected int getSecondaryErrorCode() {
        return 300;
    }

    @Override
    protected boolean isLivenessEnabled() {
        // Because && binds tighter than ||, this is true when the primary liveness type is not
        // NONE, or when the secondary type is neither SERVER nor NONE.
        return getLivenessType() != FaceControllerProtocol.LivenessType.NONE || getSecondaryLivenessType() != FaceControllerProtocol.LivenessType.SERVER
                && getSecondaryLivenessType() != FaceControllerProtocol.LivenessType.NONE;
    }

    @Override
    protected void reset() {
        // Frame ignoring is switched off before the counters are cleared, so frames after a reset
        // are processed again.
        if (isIgnoringFrames()) {
            stopIgnoringFrames();
        }
        resetCounters();
        // The RESET event carries the current frame number, which this method does not change.
        sendLivenessEvent(new FaceControllerProtocol.LivenessEventInfo(FaceControllerProtocol.LivenessType.RESET, null, getFrameNumber()));
    }

    @Override
    void onCaptureComplete() {
        // Only the RESERVED liveness type advances the frame number when a capture completes; the
        // counters are cleared for every type.
        if (getLivenessType() == FaceControllerProtocol.LivenessType.RESERVED) {
            incrementFrameNumber();
        }
        resetCounters();

        if (isVerificationRequired()) {
            setVerificationEnabled();
        }
    }

    @Override
    void enrolmentUnsupported() {
        throw new UnsupportedOperationException("Method only supported for enrolment");
    }

    @Override
    protected void handleSpoofError(AuthenticatorError e) {
        // During registration a spoof always reports UNLOCKED, and buildAdosLockInfo is not
        // called, so no retry is used up.
        if (getProtocol().isRegistration()) {
            Log.d("DAON", "errorOnSpoof ADOS mode = verify");
            ClientLockingProtocol.LockInfo lockInfo = new ClientLockingProtocol.LockInfo(Authenticator.Lock.UNLOCKED);
            notifyOnFailure(e, new OnAttemptFailedListener.OnAttemptFailedResult(lockInfo, null));
        } else if (getProtocol() instanceof ClientLockingProtocol) {
            Log.d("DAON", "Client auth - errorOnSpoof");
            Bundle bundle = new Bundle();
            // The client gets only the error code under the key "errorCode". The lock decision
            // comes back in attemptResult.
            bundle.putInt("errorCode", e.getCode());
            ((ClientLockingProtocol)getProtocol()).onAttemptFailed(bundle,
                attemptResult -> applyAttemptResult(e, attemptResult));
        } else {
            Log.d("DAON", "ADoS auth - errorOnSpoof");
            // Each spoof on this path uses up one retry from the stored count.
            notifyOnFailure(e, new OnAttemptFailedListener.OnAttemptFailedResult(buildAdosLockInfo(), null));
        }
    }

    @Override
    protected void handleTimeoutError(AuthenticatorError e) {
        if (getProtocol().isRegistration()) {
            Log.d("DAON", "errorOnTimeout ADOS mode = verify");
            ClientLockingProtocol.LockInfo lockInfo = new ClientLockingProtocol.LockInfo(Authenticator.Lock.UNLOCKED);

            // If no frame ever met the face and quality check, the reported error becomes
            // ERROR_NO_FACE with the no-face message. The original timeout error is dropped.
            if (!isFaceFoundAndQualityMetOnce()) {
                Log.d("DAON", "errorOnTimeout ADOS mode = verify noFaceFound");
                notifyOnFailure(new AuthenticatorError(ERROR_NO_FACE, getContext().getString(R.string.face_verify_timeout_no_face_found)),
                        new OnAttemptFailedListener.OnAttemptFailedResult(lockInfo, null));
            } else {
                notifyOnFailure(e, new OnAttemptFailedListener.OnAttemptFailedResult(lockInfo, null));
            }
        } else {
            // Outside registration, a timeout with no usable face also reports UNLOCKED and
            // bypasses both retry paths.
            if (!isFaceFoundAndQualityMetOnce()) {
                Log.d("DAON", "isFaceFoundAndQualityMetOnce false");
                AuthenticatorError noFaceError = new AuthenticatorError(ERROR_NO_FACE, getContext().getString(R.string.face_verify_timeout_no_face_found));
                ClientLockingProtocol.LockInfo lockInfo = new ClientLockingProtocol.LockInfo(Authenticator.Lock.UNLOCKED);
                notifyOnFailure(noFaceError, new OnAttemptFailedListener.OnAttemptFailedResult(lockInfo, null));
            } else {
                // the client handles retries itself when the controller implements ClientLockingProtocol.
                if (getProtocol() instanceof ClientLockingProtocol) {
                    Log.d("DAON", "Client auth - errorOnTimeout - retries enabled ");
                    Bundle bundle = new Bundle();
                    bundle.putInt("errorCode", e.getCode());
                    ((ClientLockingProtocol)getProtocol()).onAttemptFailed(bundle,
                        attemptResult -> applyTimeoutResult(e, attemptResult));
                } else {
                    Log.d("DAON", "ADoS auth - errorOnTimeout - retries enabled");
                    notifyOnFailure(e, new OnAttemptFailedListener.OnAttemptFailedResult(buildAdosLockInfo(), null));
                }
            }
        }
    }

    // clear collected frames when capture stops
    @Override void onStopped(boolean success) {
        // The superclass stop handling runs first, then the collected frames are released.
        super.onStopped(success);
        bestImages.clear();
        cleanup();
    }

    private ClientLockingProtocol.LockInfo buildAdosLockInfo() {
        // Precondition: the protocol must be a BaseAdosCaptureController, or this cast throws
        // ClassCastException. All three callers reach here only when the protocol is not a
        // ClientLockingProtocol.
        BaseAdosCaptureController controller = (BaseAdosCaptureController) getProtocol();
        int retries = controller.getRetriesRemaining();
        ClientLockingProtocol.LockInfo adosLockInfo = new ClientLockingProtocol.LockInfo(Authenticator.Lock.PERMANENT);
        // Use the lower of the decremented local count and the retriesRemaining extension.
        if (retries-1 < getProtocol().getIntegerExtension("retriesRemaining", 99)) {
            retries--;
        } else {
            retries = getProtocol().getIntegerExtension("retriesRemaining", 99);
        }
        // The new count is written back, so every call uses up one retry for later attempts.
        controller.setRetriesRemaining(retries);
        Log.d("DAON", "getAdosLockInfo retriesRemaining :" + retries);
        // If we have retries remaining return unlocked.
        if (retries > 0) {
            Log.d("DAON", "getAdosLockInfo retries > 0 : not locked");
            adosLockInfo.setState(Authenticator.Lock.UNLOCKED);
        }
        return adosLockInfo;
    }

    @Override protected void handleError(AuthenticatorError aError) {

        // A generic error goes through the same client-or-local choice as spoofs, with no
        // registration special case.
        if (getProtocol() instanceof ClientLockingProtocol) {
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", aError.getCode());
            ((ClientLockingProtocol)getProtocol()).onAttemptFailed(bundle,
                attemptResult -> applyErrorResult(aError, attemptResult));
        } else {
            notifyOnFailure(aError, new OnAttemptFailedListener.OnAttemptFailedResult(buildAdosLockInfo(), null));
        }

    }

    /**
     * The callback result from ClientLockingProtocol is forwarded as-is, so the client's lock
     * state is what listeners see.
     */
    private void applyErrorResult(AuthenticatorError error, OnAttemptFailedListener.OnAttemptFailedResult attemptResult) {
        notifyOnFailure(error, attemptResult);
    }

    @Override protected void onFrameResult(YUV yuv, Result result) {
        super.onFrameResult(yuv, result);
        // The superclass processing runs before any frame is stored.
        if (getLivenessType() == FaceControllerProtocol.LivenessType.RESERVED) {
            int livenessState = result.getBundle().getInt(Result.LIVENESS_STATE);
            // With RESERVED liveness, a frame is kept only when the liveness state is 2 or 3 and
            // the eye distance is below 150.
            if ((livenessState == 2 || livenessState == 3)
                    && result.getQualityResult().getEyeDistance() < 150) {
                bestImages.add(yuv, result.getQualityResult().getBestImageScore());
            }
        } else {
            // Any other liveness type stores every frame with its best-image score.
            bestImages.add(yuv, result.getQualityResult().getBestImageScore());
        }
    }

    private void applyAttemptResult(AuthenticatorError error, OnAttemptFailedListener.OnAttemptFailedResult attemptResult) {
        notifyOnFailure(error, attemptResult);
    }

    private void applyTimeoutResult(AuthenticatorError error, OnAttemptFailedListener.OnAttemptFailedResult attemptResult) {
        notifyOnFailure(error, attemptResult);
    }
}
