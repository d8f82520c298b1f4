package com.veldenia.smma.session;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.session.state.Stopped;
import com.veldenia.video.CameraPreview;

/**
 * An enrolment: once the enroller has its frames, the camera closes, the listeners hear that the enrolment is being
 * saved, and it is written to the params' store; the session then completes (or ends with an error if it could not
 * be written).
 */
public class EnrollSession extends RecognizerSession<MultiEnroller, EnrollParams> {

    public EnrollSession(EnrollParams params, CameraPreview preview) {
        super(params, preview);
    }

    @Override
    protected void onFrameProcessed(MultiEnroller recognizer) {
        if (!recognizer.isEnrollmentComplete()) {
            return;
        }
        releaseCamera();
        for (RecognitionSessionListener<MultiEnroller, EnrollParams> listener : getListeners()) {
            if (listener instanceof EnrollListener) {
                ((EnrollListener) listener).onSavingEnrollment(this);
            }
        }
        byte[] enrollment = recognizer.getEnrollment();
        post(() -> {
            if (getCurrentState() instanceof Stopped) {
                return;
            }
            try {
                params.getEnrollmentStore().setBytes(enrollment);
                finish(ExitReason.Completed);
            } catch (RuntimeException e) {
                finish(ExitReason.Error);
            }
        });
    }
}
