/*
 * Listens on the platform fingerprint sensor and reports each outcome to the caller's listener
 * through a wrapper that ends the listening on any result except a failed attempt. startCapture
 * first checks that a sensor exists and a finger is enrolled, then starts matching with a new
 * CancellationSignal. That signal, kept in cancellation, marks the listening under way.
 * stopCapture cancels it and clears it, and SensorCallback acts only while its own signal is still
 * the stored one, so answers for an earlier listening are dropped.
 */
package com.qualevik.sdk.fingerprintauthenticator.controller.impl;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.BaseClientCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.FingerprintCaptureControllerProtocol;
import com.qualevik.sdk.fingerprintauthenticator.R;

/**
 * Captures a fingerprint with the platform's fingerprint sensor, which matches it against the fingerprints enrolled
 * on the device. A finger it does not recognise is a failed attempt: on registration the user tries again (up to the
 * registration limit), on verification the FIDO client counts it towards the lock-out. An error of the sensor ends
 * the capture.
 */
public class FingerprintCaptureController extends BaseClientCaptureController
        implements FingerprintCaptureControllerProtocol {

    /**
     * Codes carried in AuthenticatorError: 1100 when there is no sensor or no enrolled finger,
     * 1101 for a finger not recognised, 1102 for an error of the sensor.
     */
    private static final int ERROR_NOT_AVAILABLE = 1100;
    private static final int ERROR_NOT_MATCHED = 1101;
    private static final int ERROR_SENSOR = 1102;

    /**
     * The signal of the listening under way, or null when none runs; SensorCallback compares
     * against it by identity.
     */
    private CancellationSignal cancellation;

    @Override
    protected String getCounterStorageId() {
        return "PREFS_FingerprintAuthCounter";
    }

    @Override
    public void startCapture(Fragment fragment, CaptureCompleteListener listener) {
        startCapture();
        // Stopping before the caller hears the result means success or an error ends the
        // listening, while a miss leaves the sensor listening for the next finger.
        CaptureCompleteListener ending = result -> {
            if (!BaseCaptureController.ATTEMPT_FAILED.equals(result.getType())) {
                stopCapture();
            }
            listener.onCaptureComplete(result);
        };
        setCaptureCompleteListener(ending);
        FingerprintManager manager = fragment.requireContext().getSystemService(FingerprintManager.class);
        // getSystemService may give null where the device has no fingerprint service; both cases
        // report through the wrapper, not the caller's listener directly.
        if (manager == null || !manager.isHardwareDetected()) {
            throwCaptureCompleteClientError(new AuthenticatorError(ERROR_NOT_AVAILABLE,
                    getContext().getString(R.string.fingerprint_no_sensor)), ending);
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            throwCaptureCompleteClientError(new AuthenticatorError(ERROR_NOT_AVAILABLE,
                    getContext().getString(R.string.fingerprint_none_enrolled)), ending);
            return;
        }
        // Cancels a listening left from an earlier call, so only one signal is current at a time.
        stopCapture();
        CancellationSignal signal = new CancellationSignal();
        cancellation = signal;
        // A null crypto object only matches the finger and signs nothing; the main-looper handler
        // puts every callback, and so every read and write of cancellation, on the main thread.
        manager.authenticate(null, signal, 0, new SensorCallback(signal, ending), new Handler(Looper.getMainLooper()));
    }

    @Override
    public void stopCapture() {
        // The field is cleared before cancelling, so a callback that still arrives no longer
        // counts as current.
        CancellationSignal signal = cancellation;
        cancellation = null;
        if (signal != null) {
            signal.cancel();
        }
    }

    /** The sensor's answers to one listening; those that come after it was stopped are dropped. */
    private class SensorCallback extends FingerprintManager.AuthenticationCallback {

        private final CancellationSignal signal;
        private final CaptureCompleteListener listener;

        SensorCallback(CancellationSignal signal, CaptureCompleteListener listener) {
            this.signal = signal;
            this.listener = listener;
        }

        /**
         * True only while this callback's signal is the one the latest startCapture stored and
         * nothing has cleared it yet.
         */
        private boolean isCurrent() {
            return cancellation == signal;
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            if (isCurrent()) {
                // Cleared first, so the wrapper's stopCapture finds nothing to cancel once the
                // sensor has finished.
                cancellation = null;
                completeCapture(listener);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (!isCurrent()) {
                return;
            }
            AuthenticatorError error = new AuthenticatorError(ERROR_NOT_MATCHED,
                    getContext().getString(R.string.fingerprint_not_recognised));
            // cancellation stays set in both branches, so the sensor keeps listening; registration
            // counts the miss towards its limit, verification passes it on with the errorCode
            // bundle.
            if (isRegistration()) {
                notifyAttemptFailed(error, listener);
                notifyFailedRegistrationAttempt();
            } else {
                Bundle attempt = new Bundle();
                attempt.putInt("errorCode", ERROR_NOT_MATCHED);
                onAttemptFailed(attempt, error, listener);
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence message) {
            if (isCurrent()) {
                cancellation = null;
                // The platform's errorCode is not passed on; String.valueOf turns a null message
                // into the text "null".
                throwCaptureCompleteClientError(new AuthenticatorError(ERROR_SENSOR, String.valueOf(message)),
                        listener);
            }
        }
    }
}
