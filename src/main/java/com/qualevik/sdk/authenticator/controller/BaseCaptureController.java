/*
 * Holds the state of one capture controller and sends every ending through end, which reports the
 * result first to the listener passed in and then once to the host set with setHost. initialize
 * must run before the mode, authenticator ID or extensions are read. startCapture starts the
 * timer, and completeCapture adds the elapsed time to the response extensions. Failed registration
 * attempts are counted here; the fifth ends the capture with an error through the listener set by
 * setCaptureCompleteListener.
 */
package com.qualevik.sdk.authenticator.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qualevik.sdk.authenticator.util.BundleUtils;
import com.qualevik.sdk.authenticator.util.StopWatch;

/**
 * What the on-device and the server-checked (ADoS) controllers share: their attributes and extensions, the response
 * extensions they fill, and how a capture ends. An ending goes to the screen's listener and to the SDK's capture
 * host; a failed attempt that leaves the user another try goes to the screen only.
 */
public abstract class BaseCaptureController implements CaptureControllerProtocol {

    /** Attributes the SDK puts beside the extensions. */
    public static final String AUTHENTICATOR_ID = "controller.authenticatorId";
    public static final String MODE = "controller.mode";
    /** A failed attempt after which the user may try again. */
    public static final String ATTEMPT_FAILED = "AttemptFailed";
    public static final String LOCKED = "Locked";

    /**
     * Counted by notifyFailedRegistrationAttempt: starting from 0, the fifth failure brings the
     * count to 5 and ends the capture with error 1010.
     */
    private static final int MAX_REGISTRATION_ATTEMPTS = 5;
    private static final int ERROR_UNEXPECTED = 1;
    private static final int ERROR_TOO_MANY_ATTEMPTS = 1010;

    private Context context;
    private Bundle attributes = new Bundle();
    private final Bundle responseExtensions = new Bundle();
    private final StopWatch captureTimer = new StopWatch("info.capture.time");
    private CaptureCompleteListener captureCompleteListener;
    /**
     * Cleared once it has been told, so it hears of only one ending.
     */
    private CaptureCompleteListener host;
    private int registrationAttempts;

    @Override
    public void initialize(Context context, Bundle attributes) {
        this.context = context;
        // The bundle itself is kept, so getExtensions returns this same bundle.
        this.attributes = attributes;
    }

    /** The SDK's capture host, told how the capture ends. */
    public void setHost(CaptureCompleteListener host) {
        this.host = host;
    }

    public Context getContext() {
        return context;
    }

    public String getAuthenticatorId() {
        return attributes.getString(AUTHENTICATOR_ID);
    }

    public ControllerConfiguration.AuthenticationMode getAuthenticationMode() {
        // Only the exact string "ENROL" selects enrolment. A missing mode, or "enrol" in lower
        // case, falls to VERIFY.
        return ControllerConfiguration.AuthenticationMode.ENROL.name().equals(attributes.getString(MODE))
                ? ControllerConfiguration.AuthenticationMode.ENROL : ControllerConfiguration.AuthenticationMode.VERIFY;
    }

    @Override
    public boolean isRegistration() {
        return getAuthenticationMode() == ControllerConfiguration.AuthenticationMode.ENROL;
    }

    @Override
    public Bundle getExtensions() {
        return attributes;
    }

    @Override
    public boolean getBooleanExtension(String name, boolean defaultValue) {
        // The value is read as a string. A stored Boolean true or "TRUE" gives true, "yes" gives
        // false, and a missing key gives the default.
        return Boolean.parseBoolean(BundleUtils.getString(attributes, name, String.valueOf(defaultValue)));
    }

    @Override
    public int getIntegerExtension(String name, int defaultValue) {
        return BundleUtils.getInt(attributes, name, defaultValue);
    }

    /** What the capture adds to the response (timings, scores, captured data). */
    public Bundle getResponseExtensions() {
        return responseExtensions;
    }

    @Override
    public void startCapture() {
        captureTimer.start();
    }

    public void setCaptureCompleteListener(CaptureCompleteListener listener) {
        captureCompleteListener = listener;
    }

    @Override
    public void notifyFailedRegistrationAttempt() {
        registrationAttempts++;
        // The count is not reset here, so each failure from the fifth on ends the capture with
        // error 1010 again.
        if (registrationAttempts >= MAX_REGISTRATION_ATTEMPTS) {
            completeCaptureWithError(new AuthenticatorError(ERROR_TOO_MANY_ATTEMPTS, "Too many failed attempts."));
        }
    }

    public void resetRegistrationAttempts() {
        registrationAttempts = 0;
    }

    @Override
    public void completeCapture(CaptureCompleteListener listener) {
        // The elapsed time goes in before end, so the listener and the host find it in the
        // response extensions.
        captureTimer.stop(responseExtensions);
        end(listener, new CaptureCompleteResult(CaptureCompleteResult.SUCCESS, null));
    }

    @Override
    public void completeCaptureWithError(AuthenticatorError error) {
        // Uses the listener set by setCaptureCompleteListener, which may be null; the host is
        // still told.
        throwCaptureCompleteClientError(error, captureCompleteListener);
    }

    public void throwCaptureCompleteClientError(AuthenticatorError error, CaptureCompleteListener listener) {
        end(listener, new CaptureCompleteResult(CaptureCompleteResult.CLIENT_ERROR, error));
    }

    public void throwCaptureCompleteException(Exception exception, String message, CaptureCompleteListener listener) {
        Log.e("SDK", "Capture failed", exception);
        // With no message, the exception's string form becomes the text shown to the user.
        throwCaptureCompleteClientError(new AuthenticatorError(ERROR_UNEXPECTED,
                message != null ? message : String.valueOf(exception)), listener);
    }

    /** A failed attempt the user may try again after; the screen says so. */
    protected void notifyAttemptFailed(AuthenticatorError error, CaptureCompleteListener listener) {
        // Goes only to the listener. The host stays set because the capture has not ended.
        if (listener != null) {
            listener.onCaptureComplete(new CaptureCompleteResult(ATTEMPT_FAILED, error));
        }
    }

    public void notifyListenerThatAuthenticatorIsLocked(ClientLockingProtocol.LockInfo lockInfo,
                                                        CaptureCompleteListener listener) {
        end(listener, new CaptureCompleteResult(LOCKED,
                new AuthenticatorError(ERROR_TOO_MANY_ATTEMPTS, "The authenticator is locked.")));
    }

    private void end(CaptureCompleteListener listener, CaptureCompleteResult result) {
        if (listener != null) {
            listener.onCaptureComplete(result);
        }
        // The host is cleared before it is called. A second ending, or one started from within the
        // host's own callback, therefore reaches only the listener.
        CaptureCompleteListener ending = host;
        host = null;
        if (ending != null) {
            ending.onCaptureComplete(result);
        }
    }

    public void destroy() {
        // After this, an ending reaches only a listener passed in directly.
        host = null;
        captureCompleteListener = null;
    }
}
