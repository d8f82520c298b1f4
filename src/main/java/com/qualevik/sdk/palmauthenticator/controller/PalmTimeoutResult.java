/*
 * Timeout payload holding the lock result given at construction, which getLockResult returns
 * unchanged.
 */
package com.qualevik.sdk.palmauthenticator.controller;

import com.qualevik.sdk.authenticator.controller.LockResult;

public class PalmTimeoutResult implements PalmEventData {

    private final LockResult lockResult;

    public PalmTimeoutResult(LockResult lockResult) {
        this.lockResult = lockResult;
    }

    public LockResult getLockResult() {
        return lockResult;
    }
}
