/*
 * Liveness check payload: success is fixed at construction, while the lock result stays null until
 * setLockResult is called.
 */
package com.qualevik.sdk.palmauthenticator.controller;

import com.qualevik.sdk.authenticator.controller.LockResult;

public class PalmLivenessCheckResult implements PalmEventData {
    private final boolean success;
    private LockResult lockResult;

    public PalmLivenessCheckResult(boolean success){
        this.success = success;
    }

    public LockResult getLockResult() {
        return lockResult;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setLockResult(LockResult lockResult) {
        this.lockResult = lockResult;
    }
}
