package com.qualevik.sdk.authenticator.controller;

import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;

/**
 * The FIDO client keeps the lock-out rules: a controller reports each failed verification attempt (a bundle with
 * "errorCode" and, where there is one, "score"), and the client answers with the authenticator's lock state.
 */
public interface ClientLockingProtocol {

    void onAttemptFailed(Bundle attemptResult, OnAttemptFailedListener listener);

    class LockInfo {
        private Authenticator.Lock state;

        public LockInfo(Authenticator.Lock state) {
            this.state = state;
        }

        public Authenticator.Lock getState() {
            return state;
        }

        public void setState(Authenticator.Lock state) {
            this.state = state;
        }
    }
}
