/*
 * Public palm capture controller. In initialize it chooses a verification or registration
 * controller according to the authentication mode. It then forwards frames, listener registration,
 * palm-side selection and start/stop calls to that controller. startPalmCapture bridges the inner
 * controller's CaptureCallback back into the base client controller's completion, attempt-failure
 * and client-error paths. initialize must run before any other method, because every delegated
 * call uses the controller field it sets.
 */
package com.qualevik.sdk.palmauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseClientCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.palmauthenticator.controller.PalmControllerProtocol;
import com.qualevik.sdk.palmauthenticator.controller.PalmSide;
import com.qualevik.sdk.palmauthenticator.util.SharedPreferenceHelper;

public class PalmCaptureController
        extends BaseClientCaptureController
        implements PalmControllerProtocol {

    /**
     * Null until initialize runs. Every mode other than VERIFY gets the registration controller.
     */
    private BasePalmController controller;

    @Override
    public void clearUnsavedRegistrationModels() {
        controller.clearUnsavedModels();
    }

    @Override
    public void completeCapture(
            CaptureCompleteListener listener) {

        // When enrolling, each palm saved during this capture is marked enabled in preferences for
        // the fixed user. The registration attempt counter is then reset before the base
        // completion runs.
        if (isEnrol()) {
            if (controller.isLeftPalmSaved()) {
                enableSavedPalm(PalmSide.LEFT);
            }
            if (controller.isRightPalmSaved()) {
                enableSavedPalm(PalmSide.RIGHT);
            }

            resetRegistrationAttempts();
        }

        super.completeCapture(listener);
    }

    @Override
    public void destroy() {

        controller.clearListeners();

        super.destroy();
    }

    @Override
    public PalmSide getCurrentPalm() {
        return controller.getCurrentPalm();
    }

    @Override
    public void initialize(
            Context context,
            Bundle bundle) {

        super.initialize(context, bundle);

        if (getAuthenticationMode() == ControllerConfiguration.AuthenticationMode.VERIFY) {
            controller = new PalmVerificationController(
                    this,
                    context
            );
        }
        else {
            controller = new PalmRegistrationController(
                    this,
                    context
            );
        }

        // Selects the left palm by default. Because the path is static, this also overrides any
        // side chosen through earlier instances.
        setCurrentPalm(PalmSide.LEFT);
    }

    @Override
    public boolean isLivenessEnabled() {
        return controller.isLivenessEnabled();
    }

    @Override
    public boolean isUseFrontCamera() {
        return controller.isUseFrontCamera();
    }

    @Override
    protected String getCounterStorageId() {
        // PalmVerificationController.finishVerification removes this same preference name after a
        // successful verification.
        return "PREFS_DAON_PalmAuthCounter";
    }

    @Override
    public void processFrame(
            byte[] data,
            int width,
            int height) {

        controller.processFrame(
                data,
                width,
                height);
    }

    @Override
    public void registerPalmEventListener(
            PalmEventListener listener) {

        controller.addEventListener(listener);
    }

    @Override
    public void setCurrentPalm(
            PalmSide palm) {

        controller.setCurrentPalm(palm);
    }

    @Override
    public void startPalmCapture(
            final CaptureCompleteListener listener
    ) {

        // The same listener is also captured by the callback below, so every outcome reaches the
        // caller that started this capture.
        setCaptureCompleteListener(listener);

        controller.beginCapture(
                new BasePalmController.CaptureCallback() {
                    @Override
                    public void onClientError(
                            AuthenticatorError error) {

                        throwCaptureCompleteClientError(error, listener);
                    }

                    @Override
                    public void onAttemptFailed(
                            Bundle attemptResult,
                            AuthenticatorError error) {

                        PalmCaptureController.this.onAttemptFailed(
                                attemptResult,
                                error,
                                listener
                        );
                    }

                    @Override
                    public void onCaptureComplete() {

                        PalmCaptureController.this.completeCapture(listener);
                    }
                }
        );
    }

    @Override
    public void stopPalmCapture() {

        // Clears the inner controller's capture flag and match counters, and its timers when
        // verifying. Later frames are ignored until startPalmCapture runs again.
        controller.stopCapture();
    }

    @Override
    public void unregisterPalmEventListener(
            PalmEventListener listener) {

        controller.removeEventListener(listener);
    }

    private void enableSavedPalm(
            PalmSide side){

        // Any side other than LEFT enables the right palm.
        if (side == PalmSide.LEFT) {
            SharedPreferenceHelper.setLeftPalmEnabled(getContext(), true, "user1");
        }
        else {
            SharedPreferenceHelper.setRightPalmEnabled(getContext(), true, "user1");
        }
    }
}
