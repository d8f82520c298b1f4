package com.veldenia.smma.view;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.vvutils.R;

/**
 * The dialog shown when a recognition session ends without success: it says why (the session's kind tells an
 * enrolment from an authentication); the fragment adds its buttons.
 */
public class RecognizerFragmentErrorDialog extends AlertDialog.Builder {

    public RecognizerFragmentErrorDialog(Activity activity, SmmaParams params, ExitReason exitReason) {
        super(activity, R.style.VVDialogStyle);
        setTitle(R.string.bad_error_title);
        setMessage(getMessageId(params, exitReason));
    }

    private static int getMessageId(SmmaParams params, ExitReason exitReason) {
        switch (exitReason) {
            case Perms:
                return R.string.kit_error_perms;
            case NoEnrollments:
                return R.string.kit_error_no_enrollments;
            case MediaUnavailable:
                return R.string.camera_error;
            case ChallengeFail:
                return R.string.kit_error_challenge;
            default:
                return params instanceof EnrollParams ? R.string.kit_error_not_enrolled
                        : R.string.kit_error_not_recognized;
        }
    }
}
