package com.qualevik.sdk.authenticator.controller;

import androidx.fragment.app.Fragment;

/**
 * What a fingerprint screen asks of its controller: to listen to the device's fingerprint sensor while the screen
 * is shown, and to stop listening when it is hidden.
 */
public interface FingerprintCaptureControllerProtocol extends CaptureControllerProtocol {

    void startCapture(Fragment fragment, CaptureCompleteListener listener);

    void stopCapture();
}
