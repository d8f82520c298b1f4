/*
 * Palm-specific capture controller contract: it selects a palm side, starts capture with a
 * completion listener, takes raw frames with their size through processFrame, and reports what
 * happens as PalmEvent objects to registered listeners.
 */
package com.qualevik.sdk.palmauthenticator.controller;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;

public interface PalmControllerProtocol extends CaptureControllerProtocol {

    public PalmSide getCurrentPalm();
    public void setCurrentPalm(PalmSide currentPalm);

    public void startPalmCapture(CaptureCompleteListener listener);
    public void stopPalmCapture();
    public void processFrame(byte[] data, int width, int height);
    public void registerPalmEventListener(PalmEventListener listener);
    public void unregisterPalmEventListener(PalmEventListener listener);
    public void clearUnsavedRegistrationModels();
    public boolean isUseFrontCamera();
    public boolean isLivenessEnabled();

    /**
     * Receives each PalmEvent; added and removed through the two listener methods above.
     */
    public interface PalmEventListener {
        void onPalmEvent(PalmEvent palmEvent);
    }
}
