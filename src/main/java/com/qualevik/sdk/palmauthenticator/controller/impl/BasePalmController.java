/*
 * Turns camera frames into palm events for registered listeners. processFrame hands each frame to
 * the shared PalmEngine, drains every message the engine returns, and posts each one to a
 * main-looper handler; the handler maps each message type to a PalmEvent and passes it to
 * dispatchEvent. Subclasses override beginCapture, loadConfiguration, stopCapture and
 * dispatchEvent to add registration or verification behaviour, and they report outcomes through
 * the CaptureCallback given to beginCapture. Capture state, the saved-palm flags and the match
 * counters are instance fields. The current palm side lives in the static
 * BaseUtil.CURRENT_PALM_PATH, so every controller instance shares it. Frames are ignored until
 * beginCapture has run.
 */
package com.qualevik.sdk.palmauthenticator.controller.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.palmauthenticator.PalmExtensions;
import com.qualevik.sdk.palmauthenticator.controller.PalmAuthenticationResult;
import com.qualevik.sdk.palmauthenticator.controller.PalmControllerProtocol;
import com.qualevik.sdk.palmauthenticator.controller.PalmDetectedPoints;
import com.qualevik.sdk.palmauthenticator.controller.PalmEvent;
import com.qualevik.sdk.palmauthenticator.controller.PalmLivenessCheckResult;
import com.qualevik.sdk.palmauthenticator.controller.PalmPoint;
import com.qualevik.sdk.palmauthenticator.controller.PalmSavedResult;
import com.qualevik.sdk.palmauthenticator.controller.PalmSide;
import com.qualevik.sdk.palmauthenticator.palmApi.PalmEngine;
import com.qualevik.sdk.palmauthenticator.util.BaseUtil;
import com.qualevik.sdk.palmauthenticator.util.SharedPreferenceHelper;
import com.redrockbiometrics.palm.PalmFrame;
import com.redrockbiometrics.palm.PalmLivenessResultMessage;
import com.redrockbiometrics.palm.PalmMatchingResultMessage;
import com.redrockbiometrics.palm.PalmMessage;
import com.redrockbiometrics.palm.PalmMessageEnum;
import com.redrockbiometrics.palm.PalmModelingResultMessage;
import com.redrockbiometrics.palm.PalmQuad;
import com.redrockbiometrics.palm.PalmStatus;
import com.redrockbiometrics.palm.PalmsDetectedMessage;

import java.util.ArrayList;
import java.util.List;

abstract class BasePalmController {

    /**
     * Outcome hooks that the owning capture controller passes to beginCapture. The notify methods
     * forward to it and do nothing while no callback is set.
     */
    interface CaptureCallback {
        void onCaptureComplete();

        void onAttemptFailed(
                Bundle attemptResult,
                AuthenticatorError data);

        void onClientError(
                AuthenticatorError error);
    }

    private List<PalmControllerProtocol.PalmEventListener> listeners = new ArrayList<PalmControllerProtocol.PalmEventListener>();
    private CaptureControllerProtocol captureProtocol;
    private CaptureCallback errorCallback;
    /**
     * Set only by loadConfiguration. It defaults to true when the extension is absent and stays
     * false when there is no capture protocol.
     */
    private boolean useFrontCamera;
    /**
     * Gates processFrame. beginCapture sets it and stopCapture clears it.
     */
    private boolean captureStarted;
    /**
     * Set only through the setters, which the registration subclass calls. clearUnsavedModels and
     * PalmCaptureController.completeCapture read these flags.
     */
    private boolean leftPalmSaved;
    private boolean rightPalmSaved;
    private Context context;
    // One verification round's matching results, one per registered palm; stopCapture clears them.
    private int matchCount = 0;
    /**
     * anyMatch ORs the results of one round and bestScore keeps the highest score. For example,
     * results (false, 0.4) then (true, 0.9) give anyMatch true and bestScore 0.9. Because
     * bestScore starts at 0, a round of only negative scores reports 0.
     */
    private boolean anyMatch = false;
    private float bestScore = 0.0f;

    BasePalmController(
            CaptureControllerProtocol captureProtocol,
            Context context) {

        this.captureProtocol = captureProtocol;

        this.context = context;

        // Overrides run here, before the subclass's own field initializers, so any field an
        // override sets must have no initializer of its own or it would be overwritten.
        loadConfiguration();
    }

    void beginCapture(CaptureCallback errorCallback) {

        this.errorCallback = errorCallback;

        // The camera is started only on the first call. A repeated call only replaces the
        // callback. The flag is set even without a capture protocol, so frames are still
        // processed.
        if (captureProtocol != null && !captureStarted) {
            captureProtocol.startCapture();
        }

        captureStarted = true;
    }

    /**
     * Bound to the main looper so listener callbacks run on the UI thread, whichever thread calls
     * processFrame. The match counters carry over between frames until a full round completes.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(
                Message msg
        ) {
            // msg.obj is the PalmMessage that processFrame posted.
            PalmMessage message = (PalmMessage) msg.obj;
            if (message != null) {
                // A message with a non-Success, non-null status becomes ON_ERROR. A message with a
                // null status produces no event.
                if (message.status == PalmStatus.Success) {
                    switch (message.type) {
                        case ModelingResult:

                            byte[] model = ((PalmModelingResultMessage) message).data;

                            PalmSide side;
                            // A sidedness of 1 maps to the right palm and 0 to the left. Any other
                            // value throws on the main thread.
                            int sidedness = ((PalmModelingResultMessage) message).modelID.sidedness;
                            if (sidedness == 1) {

                                side = PalmSide.RIGHT;
                            }
                            else if (sidedness == 0) {

                                side = PalmSide.LEFT;
                            }
                            else {
                                throw new RuntimeException("Unexpected palm model ID sidedness value: " +
                                        ((PalmModelingResultMessage) message).modelID.sidedness + ".");
                            }

                            PalmSavedResult palmData = new PalmSavedResult(side);

                            String userName = "user1";
                            // The model is stored under the fixed user name before listeners hear
                            // ON_PALM_SAVED, so the registration subclass can delete it again in
                            // its dispatchEvent.
                            PalmEngine.saveModel(getContext(), model, userName);

                            dispatchEvent(new PalmEvent(PalmEvent.Type.ON_PALM_SAVED, palmData));
                            break;
                        case None:
                            dispatchEvent(new PalmEvent(PalmEvent.Type.ON_PALM_NOT_DETECTED));
                            break;
                        case PalmsDetected:
                            // Only the first detected palm's quad corners are reported.
                            PalmQuad quad = ((PalmsDetectedMessage)message).palms[0].quad;
                            PalmDetectedPoints points = new PalmDetectedPoints(
                                    new PalmPoint(quad.ax, quad.ay),
                                    new PalmPoint(quad.bx, quad.by),
                                    new PalmPoint(quad.cx, quad.cy),
                                    new PalmPoint(quad.dx, quad.dy));
                            dispatchEvent(new PalmEvent(PalmEvent.Type.ON_PALM_DETECTED, points));
                            break;
                        case MatchingResult:

                            PalmMatchingResultMessage matchResultData = (PalmMatchingResultMessage) message;
                            boolean match = matchResultData.result;
                            float score = matchResultData.score;

                            anyMatch = match || anyMatch;
                            bestScore = Math.max(bestScore, score);

                            // matchCount counts the results of the current round. The three fields
                            // keep their values between frames until the round closes.
                            matchCount++;

                            // One matching result arrives per registered palm
                            int numberOfRegisteredPalms = SharedPreferenceHelper.getNumberOfRegisteredPalms(getContext(), "user1");
                            if (matchCount == numberOfRegisteredPalms) {
                                if (anyMatch) {
                                    dispatchEvent(
                                            new PalmEvent(
                                                    PalmEvent.Type.ON_AUTHENTICATION_COMPLETED,
                                                    new PalmAuthenticationResult(
                                                            bestScore,
                                                            true)));

                                }
                                else {
                                    dispatchEvent(
                                            new PalmEvent(
                                                    PalmEvent.Type.ON_AUTHENTICATION_COMPLETED,
                                                    new PalmAuthenticationResult(
                                                            bestScore,
                                                            false)));
                                }

                                // The counters are reset so that the next round starts empty.
                                matchCount = 0;
                                anyMatch = false;
                                bestScore = 0.0f;
                            }
                            break;
                        case LivenessStarted:
                            dispatchEvent(new PalmEvent(PalmEvent.Type.ON_LIVENESS_STARTED));
                            break;
                        case LivenessResult:
                            dispatchEvent(
                                    new PalmEvent(
                                            PalmEvent.Type.ON_LIVENESS_CHECK_RESULT,
                                            new PalmLivenessCheckResult(((PalmLivenessResultMessage) message).result)));
                            break;
                        case LivenessFinished:
                            dispatchEvent(new PalmEvent(PalmEvent.Type.ON_LIVENESS_FINISHED));
                            break;
                    }
                }
                else if (message.status != null) {
                    dispatchEvent(new PalmEvent(PalmEvent.Type.ON_ERROR));
                }
            }
            return true;
        }
    });

    /**
     * Removes only the first entry that is the same object. A listener added twice stays
     * registered once.
     */
    void removeEventListener(PalmControllerProtocol.PalmEventListener listener) {
        int index = -1;

        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            listeners.remove(index);
        }
    }

    Context getContext(){
        return context;
    }

    CaptureControllerProtocol getCaptureProtocol() {
        return captureProtocol;
    }

    PalmSide getCurrentPalm() {
        // The side is derived from the static path string. Any other value gives UNKNOWN.
        if (BaseUtil.CURRENT_PALM_PATH.equals("LEFT_PALM_USER_PATH.bin")) {
            return PalmSide.LEFT;
        }
        else if (BaseUtil.CURRENT_PALM_PATH.equals("RIGHT_PALM_USER_PATH.bin")) {
            return PalmSide.RIGHT;
        }
        else {
            return PalmSide.UNKNOWN;
        }
    }

    boolean isLeftPalmSaved() {
        return leftPalmSaved;
    }

    boolean isRightPalmSaved() {
        return rightPalmSaved;
    }

    boolean isCaptureStarted() {
        return captureStarted;
    }

    boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    void notifyCaptureComplete() {
        if (errorCallback != null) {
            errorCallback.onCaptureComplete();
        }
    }

    void loadConfiguration() {
        if (captureProtocol != null) {
            this.useFrontCamera =
                    captureProtocol.getBooleanExtension(PalmExtensions.PALM_USE_FRONT_CAMERA, true);
        }
    }

    void stopCapture() {
        // The counters are cleared so that a partial round does not carry over into the next
        // capture.
        captureStarted = false;
        matchCount = 0;
        anyMatch = false;
        bestScore = 0.0f;
    }

    void setRightPalmSaved(
            boolean rightPalmSaved) {

        this.rightPalmSaved = rightPalmSaved;
    }

    void processFrame(
            byte[] data,
            int width,
            int height) {

        if (isCaptureStarted()) {
            // Wraps the raw frame bytes with the given width and height for the engine.
            PalmFrame palmFrame = new PalmFrame(
                    0,
                    0,
                    50,
                    width,
                    height,
                    8,
                    data);

            PalmEngine.engine.ProcessFrame(palmFrame);

            // WaitMessage is called repeatedly until it returns null, so all pending messages are
            // forwarded. If the first call returns null, a None message is posted instead, so
            // listeners receive ON_PALM_NOT_DETECTED.
            PalmMessage message = PalmEngine.engine.WaitMessage();

            if (message == null) {
                Message msg = messageHandler.obtainMessage();
                msg.obj = new PalmMessage(PalmMessageEnum.None);
                messageHandler.sendMessage(msg);
                return;
            }

            // Each message is posted separately and handled later on the main thread, in the order
            // posted.
            while (message != null) {
                Message msg = messageHandler.obtainMessage();
                msg.obj = message;
                messageHandler.sendMessage(msg);

                message = PalmEngine.engine.WaitMessage();
            }
        }
    }

    void clearUnsavedModels() {

        String userName = "user1";
        // Passes both saved flags along with the fixed user name.
        PalmEngine.clearUnsavedModels(getContext(), userName, rightPalmSaved, leftPalmSaved);
    }

    void setCurrentPalm(
            PalmSide palm) {

        if (palm == PalmSide.LEFT) {
            // Any value other than LEFT, including UNKNOWN, selects the right-palm path.
            BaseUtil.CURRENT_PALM_PATH = "LEFT_PALM_USER_PATH.bin";
        }
        else {
            BaseUtil.CURRENT_PALM_PATH = "RIGHT_PALM_USER_PATH.bin";
        }
    }

    void notifyClientError(
            AuthenticatorError error) {

        if (errorCallback != null) {
            errorCallback.onClientError(error);
        }
    }

    void notifyAttemptFailed(
            Bundle bundle,
            AuthenticatorError data){

        if (errorCallback != null) {
            errorCallback.onAttemptFailed(bundle, data);
        }
    }

    void addEventListener(PalmControllerProtocol.PalmEventListener listener) {

        // Null is ignored. Duplicates are kept, and each registration receives every event.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    void clearListeners(){
        listeners.clear();
    }

    /**
     * Override this method in order to implement custom behaviour
     * @param event - the triggered event
     */
    void dispatchEvent(
            PalmEvent event) {

        // The live list is iterated directly, so listeners must not add or remove listeners from
        // inside onPalmEvent.
        for (PalmControllerProtocol.PalmEventListener listener : listeners) {
            if (listener != null) {
                listener.onPalmEvent(event);
            }
        }
    }

    void setLeftPalmSaved(
            boolean leftPalmSaved) {

        this.leftPalmSaved = leftPalmSaved;
    }

    boolean isLivenessEnabled(){
        // The base reports liveness as disabled. The verification subclass overrides this.
        return false;
    }
}
