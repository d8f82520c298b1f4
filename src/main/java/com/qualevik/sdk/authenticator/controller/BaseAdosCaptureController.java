package com.qualevik.sdk.authenticator.controller;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;

/**
 * A controller whose captured data the server checks (ADoS): it hands the data on instead of matching it, and
 * counts down the retries the server allows.
 */
public abstract class BaseAdosCaptureController extends BaseCaptureController {

    /** The response extension that carries the captured data to the server. */
    public static final String CAPTURE_DATA = "capture.data";

    private int retriesRemaining;

    @Override
    public void initialize(Context context, Bundle attributes) {
        super.initialize(context, attributes);
        retriesRemaining = getIntegerExtension("retriesRemaining", 3);
    }

    @Override
    public Authenticator.Type getType() {
        return Authenticator.Type.ADOS;
    }

    public int getRetriesRemainig() {
        return retriesRemaining;
    }

    public void setRetriesRemainig(int retries) {
        retriesRemaining = retries;
    }

    /** Ends the capture with the data for the server. */
    public void completeCaptureWithData(byte[] data, CaptureCompleteListener listener) {
        getResponseExtensions().putByteArray(CAPTURE_DATA, data);
        completeCapture(listener);
    }

    /** A failed attempt uses up one of the server's retries; with none left the capture ends locked. */
    public void onAttemptFailed(Bundle attemptResult, AuthenticatorError error, CaptureCompleteListener listener) {
        retriesRemaining--;
        if (retriesRemaining <= 0) {
            notifyListenerThatAuthenticatorIsLocked(
                    new ClientLockingProtocol.LockInfo(Authenticator.Lock.PERMANENT), listener);
        } else {
            notifyAttemptFailed(error, listener);
        }
    }
}
