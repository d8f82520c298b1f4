/*
 * start() registers the session in ClientComponents under a random ID and launches CaptureActivity
 * with that ID. The activity finds the session and calls createController and getFragmentClass.
 * The controller then reports through onCaptureComplete, onAttemptFailed and onServerData, which
 * forward to the owning ClientOperation. Completion, cancel, fail and close each go through end(),
 * which unregisters the session, and only the first of them to arrive ends the capture.
 */
package com.qualevik.fido.client.sdk.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.ui.CaptureActivity;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.controller.BaseAdosCaptureController;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.BaseClientCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.ClientLockingProtocol;
import com.qualevik.sdk.authenticator.controller.OnAttemptFailedListener;

import java.util.UUID;

/**
 * One user verification (or enrolment) with one embedded authenticator, run in the SDK's capture host. The host
 * makes the controller and the capture screen from it; the controller's ending and its failed attempts come back
 * here and go on to the operation.
 */
public final class CaptureSession implements CaptureCompleteListener, ClientLockingProtocol,
        BaseAdosCaptureController.ServerDataHandler {

    /**
     * Key in the ClientComponents capture map and the value of the intent extra, so the host can
     * find this session.
     */
    private final String id = UUID.randomUUID().toString();
    private final ClientOperation operation;
    private final EmbeddedAuthenticator authenticator;
    /**
     * True for enrolment: picks the controller mode and the registration or authentication
     * fragment.
     */
    private final boolean registration;
    private Activity host;
    private boolean ended;
    /**
     * Starts empty, so a reader gets a bundle even when the controller is not a
     * BaseCaptureController.
     */
    private Bundle responseExtensions = new Bundle();

    CaptureSession(ClientOperation operation, EmbeddedAuthenticator authenticator, boolean registration) {
        this.operation = operation;
        this.authenticator = authenticator;
        this.registration = registration;
    }

    String getId() {
        return id;
    }

    EmbeddedAuthenticator getAuthenticator() {
        return authenticator;
    }

    Bundle getResponseExtensions() {
        return responseExtensions;
    }

    void start() {
        ClientComponents components = ClientComponents.getInstance();
        // Registered before the activity starts, so the host's lookup by ID succeeds.
        components.addCapture(this);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity.
        Intent intent = new Intent(components.getContext(), CaptureActivity.class)
                .putExtra(CaptureActivity.EXTRA_CAPTURE, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        components.getContext().startActivity(intent);
    }

    /** Makes the controller of this capture, wired to report back here. Called by the host. */
    public CaptureControllerProtocol createController(Activity host) throws Exception {
        // Kept so close() can finish the host and onCaptureComplete can tell it the capture ended.
        this.host = host;
        CaptureControllerProtocol controller = authenticator.getAuthenticator().createController(registration,
                operation.extensions());
        // The checks are independent: a controller of several of these types gets each wiring.
        if (controller instanceof BaseCaptureController) {
            BaseCaptureController base = (BaseCaptureController) controller;
            base.setHost(this);
            responseExtensions = base.getResponseExtensions();
        }
        if (controller instanceof BaseClientCaptureController) {
            ((BaseClientCaptureController) controller).setClientLocking(this);
        }
        if (controller instanceof BaseAdosCaptureController) {
            ((BaseAdosCaptureController) controller).setServerDataHandler(this);
        }
        return controller;
    }

    /** The screen that captures this authenticator's factor, from the factory the app gave initialise. */
    public Class<?> getFragmentClass(Authenticator.Type type) {
        Authenticator.Factor factor = authenticator.getAuthenticator().getFactor();
        return registration
                ? ClientComponents.getInstance().getCaptureFragmentFactory().getRegistrationFragment(factor, type)
                : ClientComponents.getInstance().getCaptureFragmentFactory().getAuthenticationFragment(factor, type);
    }

    @Override
    public void onCaptureComplete(CaptureCompleteResult result) {
        // Only the first ending passes, so a completion after cancel, fail or close is dropped.
        if (end()) {
            if (host instanceof CaptureActivity) {
                ((CaptureActivity) host).onCaptureEnded();
            }
            operation.onCaptureComplete(this, result);
        }
    }

    @Override
    public void onAttemptFailed(Bundle attemptResult, OnAttemptFailedListener listener) {
        // The operation's answer goes straight back to the controller through the listener.
        listener.onAttemptFailedComplete(operation.onAttemptFailed(this, attemptResult));
    }

    @Override
    public void onServerData(Bundle captureData, BaseAdosCaptureController controller) {
        operation.sendServerData(this, captureData, controller);
    }

    boolean isRegistration() {
        return registration;
    }

    /** The user left the capture host without finishing. */
    public void cancel() {
        if (end()) {
            operation.onCaptureCancelled();
        }
    }

    /** The host could not show the capture. */
    public void fail(String message) {
        if (end()) {
            // A failure to show is reported to the operation as a CLIENT_ERROR completion with
            // code 0 and the host's message.
            operation.onCaptureComplete(this, new CaptureCompleteResult(CaptureCompleteResult.CLIENT_ERROR,
                    new com.qualevik.sdk.authenticator.controller.AuthenticatorError(0, message)));
        }
    }

    /** Closes the capture host, if it is still open. */
    void close() {
        // Ends without telling the operation, so a later completion from the controller is
        // ignored.
        end();
        if (host != null && !host.isFinishing()) {
            host.finish();
        }
    }

    /**
     * synchronized so that when threads race, exactly one call returns true and removes the
     * session from the map.
     */
    private synchronized boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        ClientComponents.getInstance().removeCapture(this);
        return true;
    }
}
