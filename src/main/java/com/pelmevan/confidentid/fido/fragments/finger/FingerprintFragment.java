/*
 * Fingerprint capture screen that inflates its layout and leaves the whole capture to the
 * controller held by the base capture fragment. start sets the parent activity's termination delay
 * and begins capture with a default completion listener. stop ends the capture. Both methods do
 * nothing when no controller is set.
 */
package com.pelmevan.confidentid.fido.fragments.finger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevik.sdk.authenticator.controller.FingerprintCaptureControllerProtocol;
import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.fragments.BaseCaptureFragment;

public class FingerprintFragment extends BaseCaptureFragment {

    /**
     * Milliseconds passed as the parent activity's termination delay each time a capture starts.
     */
    private static final int TERMINATION_DELAY_MILLIS = 1000;
    
    @Override
    protected void start() {
        if (getController() != null) {
            setParentActivityTerminationDelay(TERMINATION_DELAY_MILLIS);
            getController().startCapture(this, new DefaultCaptureCompleteListener());
        }
    }

    @Override
    protected void stop() {
        if (getController() != null) {
            getController().stopCapture();
        }
    }

    @Override
    public FingerprintCaptureControllerProtocol getController() {
        return (FingerprintCaptureControllerProtocol) super.getController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.custom_daon_fingerprint, container, false);
    }
}
