package com.qualevik.sdk.patternauthenticator.controller.impl;

import com.qualevik.sdk.passcodeauthenticator.controller.impl.PasscodeCaptureController;
import com.qualevik.sdk.patternauthenticator.R;

/**
 * A pattern (the dots of a 3x3 grid, in the order the user touched them) is enrolled and checked as a passcode is.
 */
public class PatternCaptureController extends PasscodeCaptureController {

    @Override
    protected String getCounterStorageId() {
        return "PREFS_PatternAuthCounter";
    }

    @Override
    protected String getTooShortMessage() {
        return getContext().getString(R.string.pattern_too_short, getMinimumLength());
    }

    @Override
    protected String getNotMatchedMessage() {
        return getContext().getString(R.string.pattern_not_matched);
    }
}
