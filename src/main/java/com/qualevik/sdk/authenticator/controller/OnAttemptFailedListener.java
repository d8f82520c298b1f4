package com.qualevik.sdk.authenticator.controller;

import android.os.Bundle;

public interface OnAttemptFailedListener {

    void onAttemptFailedComplete(OnAttemptFailedResult result);

    /** The lock state after a failed attempt, with what the client adds about the attempt. */
    class OnAttemptFailedResult implements LockResult {
        private final ClientLockingProtocol.LockInfo lockInfo;
        private final Bundle attemptInfo;

        public OnAttemptFailedResult(ClientLockingProtocol.LockInfo lockInfo, Bundle attemptInfo) {
            this.lockInfo = lockInfo;
            this.attemptInfo = attemptInfo;
        }

        public ClientLockingProtocol.LockInfo getLockInfo() {
            return lockInfo;
        }

        public Bundle getAttemptInfo() {
            return attemptInfo;
        }
    }
}
