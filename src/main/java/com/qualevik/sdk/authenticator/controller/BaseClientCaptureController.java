package com.qualevik.sdk.authenticator.controller;

import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.util.SharedPreference;

/**
 * A controller that verifies on the device. It counts failed attempts under its own storage ID (a success clears
 * the count) and leaves the lock-out rules to the FIDO client, which it asks on each failed attempt.
 */
public abstract class BaseClientCaptureController extends BaseCaptureController implements ClientLockingProtocol {

    private ClientLockingProtocol client;
    private LockInfo lockInfo = new LockInfo(Authenticator.Lock.UNLOCKED);

    protected abstract String getCounterStorageId();

    /** The FIDO client that keeps the lock-out rules. */
    public void setClientLocking(ClientLockingProtocol client) {
        this.client = client;
    }

    @Override
    public Authenticator.Type getType() {
        return Authenticator.Type.STANDARD;
    }

    public boolean isEnrol() {
        return isRegistration();
    }

    public LockInfo getLockInfo() {
        return lockInfo;
    }

    @Override
    public void completeCapture(CaptureCompleteListener listener) {
        if (!isRegistration()) {
            SharedPreference.remove(getContext(), getCounterStorageId());
        }
        super.completeCapture(listener);
    }

    @Override
    public void onAttemptFailed(Bundle attemptResult, OnAttemptFailedListener listener) {
        String stored = SharedPreference.getString(getContext(), getCounterStorageId());
        int attempts = (stored == null ? 0 : Integer.parseInt(stored)) + 1;
        SharedPreference.putString(getContext(), getCounterStorageId(), String.valueOf(attempts));
        OnAttemptFailedListener recorder = result -> {
            lockInfo = result.getLockInfo();
            listener.onAttemptFailedComplete(result);
        };
        if (client != null) {
            client.onAttemptFailed(attemptResult, recorder);
        } else {
            recorder.onAttemptFailedComplete(new OnAttemptFailedListener.OnAttemptFailedResult(lockInfo, null));
        }
    }

    /** A failed attempt: the user may try again unless the client locks the authenticator, which ends the capture. */
    public void onAttemptFailed(Bundle attemptResult, AuthenticatorError error, CaptureCompleteListener listener) {
        onAttemptFailed(attemptResult, result -> {
            if (result.getLockInfo().getState() != Authenticator.Lock.UNLOCKED) {
                notifyListenerThatAuthenticatorIsLocked(result.getLockInfo(), listener);
            } else {
                notifyAttemptFailed(error, listener);
            }
        });
    }
}
