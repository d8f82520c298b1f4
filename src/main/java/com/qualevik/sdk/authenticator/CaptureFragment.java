package com.qualevik.sdk.authenticator;

import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;

/**
 * A capture screen as the SDK's capture host sees it: it is handed the controller that does the capture, and says
 * how long the host should stay open after the capture ends so that its last message can be read.
 */
public interface CaptureFragment {

    void setController(CaptureControllerProtocol controller);

    int getTerminationDelay();
}
