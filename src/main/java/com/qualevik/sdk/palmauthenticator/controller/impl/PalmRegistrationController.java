/*
 * Registration variant of the palm controller. beginCapture prepares the engine for enrolment, and
 * dispatchEvent checks each saved model against the palm side the caller selected. With the
 * sidedness extension on, a model from the wrong hand is deleted and a mismatch event is sent
 * instead of ON_PALM_SAVED. With it off, any saved model marks the selected side as saved. Engine
 * errors are also reported to the capture protocol as failed registration attempts.
 */
package com.qualevik.sdk.palmauthenticator.controller.impl;

import android.content.Context;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.palmauthenticator.PalmExtensions;
import com.qualevik.sdk.palmauthenticator.R;
import com.qualevik.sdk.palmauthenticator.controller.PalmEvent;
import com.qualevik.sdk.palmauthenticator.controller.PalmSavedResult;
import com.qualevik.sdk.palmauthenticator.controller.PalmSide;
import com.qualevik.sdk.palmauthenticator.palmApi.PalmEngine;

/**
 * Palm registration implementation
 */
public class PalmRegistrationController extends BasePalmController {

    /**
     * Read in loadConfiguration during the base constructor, defaulting to false. It has no
     * initializer, so that value survives.
     */
    private boolean sidednessEnforced;

    PalmRegistrationController(
            CaptureControllerProtocol mController,
            Context context)
    {
        super(mController, context);
    }

    @Override
    public void beginCapture(
            CaptureCallback callback) {

        super.beginCapture(callback);

        if (getCaptureProtocol() != null) {
            // A nonzero code is reported as a client error. Capture stays started, because the
            // base call above has already set the flag.
            int code = PalmEngine.initializeRegistration();

            if (code != 0) {

                notifyClientError(
                        new AuthenticatorError(
                                code,
                                getContext().getString(R.string.palm_decoder_error)));
            }
        }
    }

    @Override
    void loadConfiguration() {

        super.loadConfiguration();

        if (getCaptureProtocol() != null) {
            sidednessEnforced = getCaptureProtocol().getBooleanExtension(PalmExtensions.PALM_SIDEDNESS_ENFORCED, false);
        }
    }

    /**
     * Override this method in order to implement custom behaviour.
     * @param event the triggered event
     */
    @Override
    void dispatchEvent(
            PalmEvent event) {

        switch (event.getType()) {
            case ON_ERROR:
                super.dispatchEvent(event);
                // Listeners hear ON_ERROR before the failed attempt is recorded.
                getCaptureProtocol().notifyFailedRegistrationAttempt();
                break;
            case ON_PALM_SAVED:
                PalmSavedResult palmSaved = (PalmSavedResult)event.getData();

                // For example, if RIGHT is selected, enforcement is on and the model has sidedness
                // 0, the model is deleted, ON_PALM_EXPECTED_RIGHT_GOT_LEFT is sent, and no saved
                // flag is set.
                if (getCurrentPalm() == PalmSide.RIGHT) {
                    if (sidednessEnforced) {
                        if (palmSaved.getSavedSide() == PalmSide.RIGHT) {
                            setRightPalmSaved(true);
                        }
                        else {
                            String userName = "user1";
                            PalmEngine.deleteModel(getContext(), userName);
                            // The recursive call reaches the default branch, so the mismatch event
                            // goes straight to listeners. The return skips forwarding
                            // ON_PALM_SAVED.
                            dispatchEvent(new PalmEvent(PalmEvent.Type.ON_PALM_EXPECTED_RIGHT_GOT_LEFT));
                            return;
                        }
                    }
                    else {
                        setRightPalmSaved(true);
                    }
                }
                else if (getCurrentPalm() == PalmSide.LEFT) {
                    if (sidednessEnforced) {
                        if (palmSaved.getSavedSide() == PalmSide.LEFT) {
                            setLeftPalmSaved(true);
                        }
                        else {
                            String userName = "user1";
                            PalmEngine.deleteModel(getContext(), userName);
                            dispatchEvent(new PalmEvent(PalmEvent.Type.ON_PALM_EXPECTED_LEFT_GOT_RIGHT));
                            return;
                        }
                    }
                    else {
                        setLeftPalmSaved(true);
                    }
                }

                // When the current palm is UNKNOWN, no flag is set but the event is still
                // forwarded.
                super.dispatchEvent(event);
                break;
            default:
                super.dispatchEvent(event);
                break;
        }
    }
}
