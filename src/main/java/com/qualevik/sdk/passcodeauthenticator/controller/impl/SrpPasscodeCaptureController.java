package com.qualevik.sdk.passcodeauthenticator.controller.impl;

import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseAdosCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.passcode.SrpPasscodeAuthenticator;
import com.qualevik.sdk.passcodeauthenticator.authenticator.PasscodeAuthenticator;
import com.qualevik.sdk.passcodeauthenticator.controller.PasscodeControllerProtocol;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A passcode the server checks with SRP-6a: the entered passcode becomes the silent SRP passcode data (the
 * verifier on enrolment, A and M1 on verification), which goes to the server; its answer (M2 on verification) is
 * checked before the capture ends. The request's extensions carry the server's SRP values and key; after a refused
 * attempt, the server's new values (a new B) take their place for the next one.
 */
public class SrpPasscodeCaptureController extends BaseAdosCaptureController implements PasscodeControllerProtocol {

    private static final String KEY_ALIAS = "passcode.srp.attestation";
    private static final int ERROR_RESTRICTION = 1404;

    private SrpPasscodeAuthenticator srp;
    private CaptureCompleteListener listener;
    /** The server's values from its latest answer, which replace the request's for the next attempt. */
    private final Bundle serverValues = new Bundle();

    @Override
    public int getMinimumLength() {
        return getIntegerExtension("minimum.length", 4);
    }

    @Override
    public void enrol(char[] secret, CaptureCompleteListener listener) {
        run(secret, listener, true);
    }

    @Override
    public void verify(char[] secret, CaptureCompleteListener listener) {
        run(secret, listener, false);
    }

    private void run(char[] secret, CaptureCompleteListener listener, boolean enrol) {
        this.listener = listener;
        Bundle requestParams = new Bundle(getExtensions());
        requestParams.putAll(serverValues);
        requestParams.putString("value", new String(secret));
        srp = new SrpPasscodeAuthenticator(new PasscodeAuthenticator(), getContext(), enrol,
                enrol ? SrpPasscodeAuthenticator.SilentSrpMode.SILENT_ENROL : SrpPasscodeAuthenticator.SilentSrpMode.SILENT_VERIFY);
        Authenticator.AuthenticatorCallback callback = new Authenticator.AuthenticatorCallback() {
            @Override
            public void onRegisterComplete(Authenticator authenticator, String keyAlias) {
                send();
            }

            @Override
            public void onAuthenticateComplete(Authenticator authenticator, String[] authenticationIds) {
                send();
            }

            @Override
            public void onFailed(Authenticator authenticator, int code, String message) {
                AuthenticatorError error = new AuthenticatorError(code, message);
                if (code == ERROR_RESTRICTION) {
                    notifyAttemptFailed(error, listener);
                } else {
                    onAttemptFailed(new Bundle(), error, listener);
                }
            }
        };
        try {
            if (enrol) {
                srp.startRegistration(KEY_ALIAS, requestParams, callback);
            } else {
                srp.startAuthentication(new String[]{getAuthenticatorId()}, requestParams, callback);
            }
        } catch (Exception e) {
            throwCaptureCompleteException(e, e.getMessage(), listener);
        }
    }

    private void send() {
        try {
            getResponseExtensions().putAll(StorageUtils.getBundle(getContext(), "extensions"));
            sendCaptureToServer(listener);
        } catch (Exception e) {
            throwCaptureCompleteException(e, e.getMessage(), listener);
        }
    }

    /** Accepted data ends the capture once the server's proof (M2) checks out; refused data is a failed attempt. */
    @Override
    public void onServerResponse(short code, String response) {
        Bundle answer = new Bundle();
        try {
            JSONObject json = new JSONObject(response);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.putString(key, json.getString(key));
            }
        } catch (Exception e) {
            // an answer without data
        }
        if (code == 1200) {
            srp.terminate(true, answer, () -> completeCapture(listener));
        } else {
            serverValues.putAll(answer);
            srp.handleServerResponse(answer);
        }
    }
}
