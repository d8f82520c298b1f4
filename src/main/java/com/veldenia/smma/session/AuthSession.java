package com.veldenia.smma.session;

import com.veldenia.smma.MultiAuthenticator;
import com.veldenia.smma.param.AuthParams;
import com.veldenia.video.CameraPreview;

/**
 * An authentication: it completes on the first frame the authenticator matches with the enrolment.
 */
public class AuthSession extends RecognizerSession<MultiAuthenticator, AuthParams> {

    public AuthSession(AuthParams params, CameraPreview preview) {
        super(params, preview);
    }

    @Override
    protected void onFrameProcessed(MultiAuthenticator recognizer) {
        getSessionResult().setScore(recognizer.getScore());
        if (recognizer.isAuthenticated()) {
            finish(ExitReason.Completed);
        }
    }
}
