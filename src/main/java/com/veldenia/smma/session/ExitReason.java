package com.veldenia.smma.session;

/**
 * Why a recognition session ended.
 */
public enum ExitReason {
    Completed, Aborted, Error, Perms, NoEnrollments, MediaUnavailable, ExternalAuth, ChallengeFail
}
