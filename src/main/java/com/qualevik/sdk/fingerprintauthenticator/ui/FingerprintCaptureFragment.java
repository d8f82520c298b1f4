/*
 * The fingerprint screen's fragment; the host must call setController before the view is made,
 * because the subtitle chooses registration or confirmation from it. Listening starts in onResume
 * and stops in onPause, so the sensor listens only while the screen is in front. Results come back
 * in onCaptureComplete, which writes the text under the prompt and, on success, sets the delay
 * that getTerminationDelay hands to the host.
 */
package com.qualevik.sdk.fingerprintauthenticator.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualevik.sdk.authenticator.CaptureFragment;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.FingerprintCaptureControllerProtocol;
import com.qualevik.sdk.fingerprintauthenticator.R;

/**
 * The SDK's own fingerprint screen: it asks the user to touch the sensor while it is shown and says below whether
 * the finger was recognised. A recognised finger stays on screen for a moment before the capture host closes.
 */
public class FingerprintCaptureFragment extends Fragment implements CaptureFragment {

    /**
     * Milliseconds a success stays on screen.
     */
    private static final int TERMINATION_DELAY_MILLIS = 1000;

    private FingerprintCaptureControllerProtocol controller;
    private TextView error;
    /**
     * Stays 0 until a success, then becomes 1000.
     */
    private int terminationDelay;

    @Override
    public void setController(CaptureControllerProtocol controller) {
        // A controller that is not a fingerprint controller makes the cast throw
        // ClassCastException.
        this.controller = (FingerprintCaptureControllerProtocol) controller;
    }

    @Override
    public int getTerminationDelay() {
        return terminationDelay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_dialog_layout, container, false);
        ((TextView) view.findViewById(R.id.fingerprint_subtitle)).setText(controller != null
                && controller.isRegistration() ? R.string.fingerprint_register : R.string.fingerprint_confirm);
        ((TextView) view.findViewById(R.id.fingerprint_description)).setText(R.string.fingerprint_touch_sensor);
        error = view.findViewById(R.id.fingerprint_error);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            // Runs on every resume; the controller's startCapture cancels a listening still open
            // before it starts a new one.
            controller.startCapture(this, this::onCaptureComplete);
        }
    }

    @Override
    public void onPause() {
        if (controller != null) {
            // Stops the sensor before the fragment leaves the foreground, so no result arrives for
            // a screen that cannot be seen.
            controller.stopCapture();
        }
        super.onPause();
    }

    private void onCaptureComplete(CaptureCompleteResult result) {
        if (result.isSuccess()) {
            terminationDelay = TERMINATION_DELAY_MILLIS;
            error.setText(R.string.fingerprint_recognised);
        } else if (result.getError() != null) {
            error.setText(result.getError().getMessage());
        }
    }
}
