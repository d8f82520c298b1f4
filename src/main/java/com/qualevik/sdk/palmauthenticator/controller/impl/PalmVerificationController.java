/*
 * Verification variant of the palm controller, which turns match and liveness events into an
 * outcome under two timeouts. beginCapture prepares the engine for the fixed user, records the
 * caller's looper and starts the recognition timer; a liveness-started event swaps that timer for
 * the liveness timer. Without liveness checking, a matching round finishes verification at once.
 * With it, the score is held until a liveness result decides. Timeouts fire on single-thread
 * executors and are posted back to the recorded looper when there is one. Failures are reported
 * through ClientLockingProtocol, which the capture protocol must implement.
 */
package com.qualevik.sdk.palmauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qualevik.sdk.authenticator.VerificationAttemptParameters;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.ClientLockingProtocol;
import com.qualevik.sdk.authenticator.controller.OnAttemptFailedListener;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.palmauthenticator.PalmErrorCodes;
import com.qualevik.sdk.palmauthenticator.PalmExtensions;
import com.qualevik.sdk.palmauthenticator.R;
import com.qualevik.sdk.palmauthenticator.controller.PalmAuthenticationResult;
import com.qualevik.sdk.palmauthenticator.controller.PalmEvent;
import com.qualevik.sdk.palmauthenticator.controller.PalmLivenessCheckResult;
import com.qualevik.sdk.palmauthenticator.controller.PalmTimeoutResult;
import com.qualevik.sdk.palmauthenticator.palmApi.PalmEngine;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PalmVerificationController
        extends BasePalmController
        implements VerificationAttemptParameters {

    /**
     * Timeouts in milliseconds, read in loadConfiguration with a default of 5000 each. These
     * fields have no initializers, so the values set during the base constructor survive.
     */
    private long recognitionTimeoutMs;
    private long livenessTimeoutMs;
    private boolean livenessVerify;

    private ScheduledFuture<?> recognitionTimeoutTask;
    private ScheduledFuture<?> livenessTimeoutTask;

    /**
     * True only between startLivenessTimer and cancelLivenessTimer. Liveness results arriving
     * outside that window are dropped.
     */
    private boolean livenessActive;
    /**
     * Handler for the looper of the thread that called beginCapture, or null when that thread has
     * no looper.
     */
    private Handler handler;

    /**
     * Each timer has its own executor. cancel(false) does not interrupt a timeout that is already
     * running.
     */
    private ScheduledExecutorService recognitionExecutor = Executors.newScheduledThreadPool(1);
    private ScheduledExecutorService livenessExecutor = Executors.newScheduledThreadPool(1);

    /**
     * Score of the latest matching round that was held for liveness. It is put into the failure
     * bundle if liveness fails.
     */
    private float lastScore;

    PalmVerificationController(
            CaptureControllerProtocol mController,
            Context context) {

        super(mController, context);
    }

    @Override
    public void beginCapture(CaptureCallback errorCallback) {

        super.beginCapture(errorCallback);

        if (getCaptureProtocol() != null) {
            // Read from the same extension as livenessVerify, with the same default.
            boolean checkLiveness = getCaptureProtocol().getBooleanExtension(PalmExtensions.PALM_LIVENESS, false);
            int code = PalmEngine.initializeVerification(getContext(), "user1", checkLiveness);

            if (code != 0) {

                notifyClientError(
                        new AuthenticatorError(
                                code,
                                getContext().getString(R.string.palm_decoder_error)));
            }
        }

        // Without a looper, timeouts are reported directly on the executor thread.
        if (Looper.myLooper() != null) {
            handler = new Handler(Looper.myLooper());
        } else {
            handler = null;
        }

        // The timer starts even when engine initialisation failed.
        startRecognitionTimer();
    }

    @Override
    public boolean isLivenessEnabled() {
        return livenessVerify;
    }

    @Override
    void loadConfiguration() {

        super.loadConfiguration();

        if(getCaptureProtocol() != null) {
            recognitionTimeoutMs = getCaptureProtocol().getIntegerExtension(PalmExtensions.PALM_RECOGNITION_TIMEOUT, 5000);
            livenessTimeoutMs = getCaptureProtocol().getIntegerExtension(PalmExtensions.PALM_LIVENESS_TIMEOUT, 5000);
            livenessVerify = getCaptureProtocol().getBooleanExtension(PalmExtensions.PALM_LIVENESS, false);
        }
    }

    @Override
    void stopCapture() {
        super.stopCapture();

        if (livenessActive) {
            cancelLivenessTimer();
        }
        cancelRecognitionTimer();
    }

    @Override
    void dispatchEvent(
            PalmEvent event) {

        switch (event.getType()) {
            case ON_ERROR:
                // On error, the timers stop, listeners hear the event, and a failed attempt is
                // reported with score -1.
                cancelTimers();
                super.dispatchEvent(event);
                reportFailedAttempt(-1.0f);
                break;
            case ON_LIVENESS_STARTED:
                // Recognition stops timing. The liveness timer starts only once per window, so a
                // repeated liveness-started event does not extend it.
                cancelRecognitionTimer();
                if (!livenessActive) {
                    startLivenessTimer();
                }
                super.dispatchEvent(event);
                break;
            case ON_AUTHENTICATION_COMPLETED:
                PalmAuthenticationResult result = (PalmAuthenticationResult)event.getData();
                // With liveness on, a match such as score 0.8 is only stored in lastScore and the
                // event is not forwarded. The outcome then waits for a liveness result or the
                // liveness timeout.
                if (result.isMatch()) {
                    if (!livenessVerify) {
                        cancelTimers();
                        super.dispatchEvent(event);
                        finishVerification();
                    } else {
                        lastScore = result.getScore();
                    }
                } else {
                    // A failed round is passed to listeners and reported as a failed attempt
                    // carrying the round's best score.
                    cancelTimers();
                    super.dispatchEvent(event);
                    reportFailedAttempt(result.getScore());
                }
                break;
            case ON_LIVENESS_CHECK_RESULT:
                // Drops late results, for example one arriving after a liveness timeout has closed
                // the window.
                if (!livenessActive) {
                    return;
                }
                final PalmLivenessCheckResult livenessCheck = (PalmLivenessCheckResult)event.getData();

                if (livenessCheck.isSuccess()) {
                    cancelTimers();
                    super.dispatchEvent(event);
                    finishVerification();
                } else {
                    cancelTimers();
                    // The bundle carries the liveness error code and the held match score.
                    final Bundle attemptResult = new Bundle();
                    attemptResult.putInt("errorCode", PalmErrorCodes.PALM_LIVENESS_FAILED);
                    attemptResult.putDouble("score", lastScore);

                    AuthenticatorError error = new AuthenticatorError
                        (
                            PalmErrorCodes.PALM_LIVENESS_FAILED,
                            getContext().getString(R.string.palm_verify_failed)
                        );

                    ((ClientLockingProtocol) getCaptureProtocol())
                            .onAttemptFailed(
                                    attemptResult,
                                    new OnAttemptFailedListener() {
                                        @Override
                                        public void onAttemptFailedComplete(
                                                OnAttemptFailedResult res) {

                                            // The lock result is attached to the event before
                                            // listeners see it, and the client error follows.
                                            livenessCheck.setLockResult(res);
                                            PalmVerificationController.super.dispatchEvent(event);
                                            notifyClientError(error);
                                        }
                                    }
                            );
                }
                break;
            default:
                super.dispatchEvent(event);
                break;
        }
    }

    private void onRecognitionTimeout() {

        // Runs on the executor thread and closes any liveness window as well.
        cancelLivenessTimer();

        // Posting makes reportTimeout and the listener callbacks run on the thread that called
        // beginCapture.
        if (handler != null) {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        reportTimeout(
                                new AuthenticatorError(
                                        PalmErrorCodes.PALM_RECOGNITION_TIMEOUT,
                                        getContext().getString(R.string.palm_verify_timeout)),
                                false);
                    }
                }
            );
        } else {
            reportTimeout(
                    new AuthenticatorError(
                            PalmErrorCodes.PALM_RECOGNITION_TIMEOUT,
                            getContext().getString(R.string.palm_verify_timeout)),
                    false);
        }
    }

    private void onLivenessTimeout() {

        // Both timers are cancelled. The error code is the recognition timeout code, but passing
        // true makes the event ON_LIVENESS_TIMEOUT.
        cancelLivenessTimer();
        cancelRecognitionTimer();

        if (handler != null) {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        reportTimeout(
                                new AuthenticatorError(
                                        PalmErrorCodes.PALM_RECOGNITION_TIMEOUT,
                                        getContext().getString(R.string.palm_verify_timeout)),
                                true);
                    }
                }
            );
        } else {
            reportTimeout(
                    new AuthenticatorError(
                            PalmErrorCodes.PALM_RECOGNITION_TIMEOUT,
                            getContext().getString(R.string.palm_verify_timeout)),
                    true);
        }
    }

    private void startRecognitionTimer() {

        // Cancelling first keeps at most one recognition timeout pending.
        cancelRecognitionTimer();
        recognitionTimeoutTask = recognitionExecutor.schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        onRecognitionTimeout();
                    }
                }, recognitionTimeoutMs,
                TimeUnit.MILLISECONDS
        );
    }

    private void cancelRecognitionTimer() {

        if (recognitionTimeoutTask != null) {
            recognitionTimeoutTask.cancel(false);
            recognitionTimeoutTask = null;
        }
    }

    private void startLivenessTimer() {

        cancelLivenessTimer();

        // Set before scheduling so that liveness results are accepted from this point on.
        livenessActive = true;

        livenessTimeoutTask = livenessExecutor.schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        onLivenessTimeout();
                    }
                }, livenessTimeoutMs,
                TimeUnit.MILLISECONDS
        );
    }

    private void cancelLivenessTimer() {

        livenessActive = false;

        if (livenessTimeoutTask != null) {
            livenessTimeoutTask.cancel(false);
            livenessTimeoutTask = null;
        }
    }

    private void cancelTimers() {

        // Clears the liveness window only while one is open, then always cancels recognition.
        if (livenessActive) {
            cancelLivenessTimer();
        }
        cancelRecognitionTimer();
    }

    private void reportTimeout(
            final AuthenticatorError error,
            final boolean liveness) {

        final Bundle attemptResult = new Bundle();
        // Unlike the verify-failure bundle, this one carries only the error code and no score.
        attemptResult.putInt("errorCode", error.getCode());

        ((ClientLockingProtocol) getCaptureProtocol()).onAttemptFailed(
                attemptResult,
                new OnAttemptFailedListener() {
                    @Override
                    public void onAttemptFailedComplete(
                            OnAttemptFailedResult res
                    ) {
                        // Listeners receive the timeout event with the lock result before the
                        // client error is raised.
                        PalmEvent.Type eventType =
                                liveness ?
                                        PalmEvent.Type.ON_LIVENESS_TIMEOUT :
                                        PalmEvent.Type.ON_TIMEOUT;

                        dispatchEvent(
                                new PalmEvent(
                                        eventType,
                                        new PalmTimeoutResult(res)
                                )
                        );

                        notifyClientError(error);
                    }
                });
    }

    private void reportFailedAttempt(
            float score){

        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", PalmErrorCodes.PALM_VERIFY_FAILED);
        bundle.putDouble("score", score);

        notifyAttemptFailed(
                bundle,
                new AuthenticatorError(
                        PalmErrorCodes.PALM_VERIFY_FAILED,
                        getContext().getString(R.string.palm_verify_failed)));
    }

    private void finishVerification() {

        // Clears the attempt-counter preference that PalmCaptureController names in
        // getCounterStorageId, then completes the capture.
        SharedPreference.remove(
                getContext(),
                "PREFS_DAON_PalmAuthCounter");

        notifyCaptureComplete();
    }
}
