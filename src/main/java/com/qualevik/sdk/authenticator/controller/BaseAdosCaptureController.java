package com.qualevik.sdk.authenticator.controller;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;

/**
 * A controller whose captured data the server checks (ADoS): it hands the data on instead of matching it, and
 * counts down the retries the server allows.
 */
public abstract class BaseAdosCaptureController extends BaseCaptureController {

    /** The response extension that carries the captured data to the server. */
    public static final String CAPTURE_DATA = "capture.data";

    private int retriesRemaining;
    private ServerDataHandler serverDataHandler;
    private CaptureCompleteListener pendingListener;

    /** Where the captured data goes to be checked: the FIDO client, which relays it to the server through the app. */
    public interface ServerDataHandler {
        void onServerData(Bundle captureData, BaseAdosCaptureController controller);
    }

    public void setServerDataHandler(ServerDataHandler handler) {
        serverDataHandler = handler;
    }

    @Override
    public void initialize(Context context, Bundle attributes) {
        super.initialize(context, attributes);
        retriesRemaining = getIntegerExtension("retriesRemaining", 3);
    }

    @Override
    public Authenticator.Type getType() {
        return Authenticator.Type.ADOS;
    }

    public int getRetriesRemaining() {
        return retriesRemaining;
    }

    public void setRetriesRemaining(int retries) {
        retriesRemaining = retries;
    }

    /** Hands the captured data to the server; its answer ends the capture or counts as a failed attempt. */
    public void completeCaptureWithData(byte[] data, CaptureCompleteListener listener) {
        getResponseExtensions().putByteArray(CAPTURE_DATA, data);
        sendCaptureToServer(listener);
    }

    /** Hands the response extensions (the captured data) to the server; its answer comes to onServerResponse. */
    protected void sendCaptureToServer(CaptureCompleteListener listener) {
        pendingListener = listener;
        serverDataHandler.onServerData(getResponseExtensions(), this);
    }

    /**
     * The server's answer to the captured data: a UAF status (1200 accepts it) and its response, whose "message"
     * says why it refused.
     */
    public void onServerResponse(short code, String response) {
        if (code == 1200) {
            completeCapture(pendingListener);
            return;
        }
        String message = "The server refused the captured data.";
        try {
            message = new org.json.JSONObject(response).optString("message", message);
        } catch (org.json.JSONException | RuntimeException e) {
            // no message in the response
        }
        onAttemptFailed(new Bundle(), new AuthenticatorError(code, message), pendingListener);
    }

    /** A failed attempt uses up one of the server's retries; with none left the capture ends locked. */
    public void onAttemptFailed(Bundle attemptResult, AuthenticatorError error, CaptureCompleteListener listener) {
        retriesRemaining--;
        if (retriesRemaining <= 0) {
            notifyListenerThatAuthenticatorIsLocked(
                    new ClientLockingProtocol.LockInfo(Authenticator.Lock.PERMANENT), listener);
        } else {
            notifyAttemptFailed(error, listener);
        }
    }
}
