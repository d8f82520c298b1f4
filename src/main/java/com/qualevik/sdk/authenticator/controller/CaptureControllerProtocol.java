package com.qualevik.sdk.authenticator.controller;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;

/**
 * What a capture screen and the factor's engine call on the controller of one capture.
 */
public interface CaptureControllerProtocol {

    /** Sets the controller up for one capture; the attributes hold its mode, its authenticator and the extensions. */
    void initialize(Context context, Bundle attributes);

    void startCapture();

    boolean isRegistration();

    Authenticator.Type getType();

    Bundle getExtensions();

    boolean getBooleanExtension(String name, boolean defaultValue);

    int getIntegerExtension(String name, int defaultValue);

    void notifyFailedRegistrationAttempt();

    void completeCapture(CaptureCompleteListener listener);

    void completeCaptureWithError(AuthenticatorError error);
}
