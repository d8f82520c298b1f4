/*
 * Runs an SRP passcode enrolment or verification in the background and reports the result to the
 * caller's callback on the main thread. startRegistration or startAuthentication stores the
 * request state in fields and checks the passcode from the "value" key. A worker thread then
 * builds the SRP payload, creates an attestation key pair when registering, and encrypts the
 * payload into responseBundle. complete stamps a token, timing and error data into that bundle and
 * stores it under "extensions" before posting the result. Once the server replies, terminate
 * checks M2 with the same SRP session, then either clears the stored capture keys or reports
 * failure through handleServerResponse. A start method must run first, because later calls rely on
 * requestParams and responseBundle.
 */
package com.qualevik.sdk.authenticator.passcode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.capture.IPasscodeRestrictionsManager;
import com.qualevik.sdk.authenticator.capture.SilentSRPPasscodeRestrictionsManager;
import com.qualevik.sdk.authenticator.capture.ados.CDEM1CaptureDataEncryptor;
import com.qualevik.sdk.authenticator.capture.ados.CaptureDataEncryptor;
import com.qualevik.sdk.authenticator.capture.ados.IServerAuthenticationErrorMapper;
import com.qualevik.sdk.authenticator.capture.ados.ServerAuthenticationErrorMapper;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.BundleUtils;
import com.qualevik.sdk.authenticator.util.StopWatch;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;

/**
 * Runs silent SRP passcode enrolment and verification without user interaction.
 */
public class SrpPasscodeAuthenticator {

    /**
     * The five request fields are set by the start methods and read later from the worker thread,
     * complete and terminate. keyAlias is set only by startRegistration, and authenticationIds
     * only by startAuthentication.
     */
    private String keyAlias;
    private Bundle requestParams;
    private Bundle responseBundle;
    private String[] authenticationIds;
    private Authenticator.AuthenticatorCallback callback;

    /**
     * Assigned on the worker thread and null until then. While it is null, isServerResponseValid
     * accepts any response.
     */
    private PasscodeServerDataGenerator srpClient;
    private StopWatch stopWatch = new StopWatch("info.time");
    private CaptureDataEncryptor captureDataEncryptor = new CDEM1CaptureDataEncryptor();
    private IServerAuthenticationErrorMapper errorMapper = ServerAuthenticationErrorMapper.getInstance();

    private Authenticator authenticator;
    private Context context;
    /**
     * Fixed at construction, separately from mode and from the flag passed to runSrpFlow. It
     * decides whether a key pair is ensured, which success callback fires, and the word used in
     * log messages.
     */
    private boolean registering;

    public SrpPasscodeAuthenticator(Authenticator authenticator, Context context, boolean registering, SilentSrpMode mode) {
        this.authenticator = authenticator;
        this.context = context;
        this.mode = mode;

        this.registering = registering;
    }

    public void startRegistration(String keyAlias, Bundle requestParams, Authenticator.AuthenticatorCallback callback) throws Exception {
        this.keyAlias = keyAlias;
        this.requestParams = requestParams;
        this.callback = callback;

        responseBundle = new Bundle();
        stopWatch.start();

        runSrpFlow(true);
    }

    public enum SilentSrpMode {
        SILENT_ENROL,
        SILENT_VERIFY
    }

    /**
     * Selects the SRP payload kind (verifier or handshake) and the failure code: 2002 for silent
     * enrol, 2001 otherwise.
     */
    private SilentSrpMode mode;

    protected boolean isSilentEnrol() {
        return mode == SilentSrpMode.SILENT_ENROL;
    }

    public void startAuthentication(String[] authenticationIds, Bundle requestParams, Authenticator.AuthenticatorCallback callback) throws Exception {
        this.authenticationIds = authenticationIds;
        this.requestParams = requestParams;
        this.callback = callback;

        responseBundle = new Bundle();
        stopWatch.start();

        runSrpFlow(false);
    }

    /**
     * A missing passcode (1009) or a restriction failure (1404) is reported synchronously on the
     * caller's thread. It bypasses complete, so nothing is stored under "extensions" for those
     * cases.
     */
    private void runSrpFlow(boolean registration) throws Exception {
        final String value = BundleUtils.getString(requestParams, "value", null);

        if (value == null) {
            callback.onFailed(authenticator, 1009, "No passcode provided");
            return;
        }

        if (registration) {
            SilentSRPPasscodeRestrictionsManager passcodeRestrictionsManager = new SilentSRPPasscodeRestrictionsManager(requestParams, context);
            IPasscodeRestrictionsManager.PasscodeValidationError passcodeValidationError = passcodeRestrictionsManager.validatePasscode(value);
            if (passcodeValidationError != null) {
                callback.onFailed(authenticator, 1404, passcodeValidationError.getMessage());
                return;
            }
        }

        // The SRP math and key creation run off the calling thread. Any exception here is reported
        // as 2002, whatever the mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    srpClient = PasscodeServerDataGeneratorFactory.create(authenticator.getID());
                    // true makes the generator produce the enrolment verifier. false runs the
                    // client handshake, which needs the server key in requestParams.
                    byte[] passcodeData = srpClient.getPasscodeData(value.toCharArray(), requestParams, isSilentEnrol());

                    if (registering) {
                        // Attestation key
                        ensureKeyPair();
                    }

                    // responseBundle is passed to the encryptor, and complete later persists that
                    // bundle under "extensions".
                    captureDataEncryptor.encryptCaptureData(passcodeData, requestParams, responseBundle);
                } catch (Exception e) {
                    Log.e("DAON", "SRP passcode registration exception: " + e.getMessage(), e);
                    complete(2002, e.getMessage());
                    return; //need to return to avoid complete completing again
                }

                complete(0, null);
            }
        }).start();
    }

    /**
     * Creates an EC key under keyAlias only when the chosen key store does not already hold one.
     * Attestation output and the key-store and data-store types are added to responseBundle only
     * in that case. An existing key leaves them out.
     */
    private void ensureKeyPair() throws Exception {
        Bundle keyStoreParams = new Bundle();

        keyStoreParams.putString("key.property.algorithm", "EC");

        String keyStoreOrder = BundleUtils.getString(requestParams, "keyStoreOrder", null);
        if (keyStoreOrder != null) {
            keyStoreParams.putString("keyStoreOrder", keyStoreOrder);
        }
        SecureKeyStore keyStore = SecureStorageFactory.getKeyStoreInstance(this.context, keyStoreParams);

        if (!keyStore.hasKey(this.keyAlias)) {
            Bundle keyPairParams = new Bundle();

            String keyAttestation = BundleUtils.getString(this.requestParams, "key.attestation.challenge", null);
            if (keyAttestation != null) {
                // The challenge arrives as Base64 text and is passed to the key store as raw
                // bytes.
                byte[] challenge = Base64.decode(keyAttestation, Base64.DEFAULT);
                keyPairParams.putByteArray("key.property.attestation.challenge", challenge);
            }
            keyStore.createKeyPair(this.keyAlias, keyPairParams);

            if (keyAttestation != null) {
                String keyAttestationData = keyStore.getKeyAttestationData(this.keyAlias);
                if (keyAttestationData != null) {
                    responseBundle.putString("key.attestation", keyAttestationData);
                } else {
                    // No attestation data was returned
                    responseBundle.putString("key.attestation", "p");
                }
            }

            responseBundle.putString("keyStoreType", keyStore.getType());
            responseBundle.putString("dataStoreType", getStorageType());
        }
    }

    /**
     * Reports the enrolment storage type recorded for this authenticator's ID.
     */
    private String getStorageType() throws Exception {
        String dataStoreName = StorageUtils.getEnrolmentStorageType(context, authenticator.getID());

        if (dataStoreName == null) {
            // No storage type recorded for this authenticator
            return "None";
        }

        return dataStoreName;
    }

    /**
     * Can be called from the worker thread or from handleServerResponse. If storing the bundle
     * throws, the result passed in is replaced by a failure code chosen by mode, with the
     * exception's message.
     */
    protected void complete(final int result, final String message) {
        try {
            // The token is the current time in milliseconds, written as decimal text.
            responseBundle.putString("token", String.valueOf(System.currentTimeMillis()));
            stopWatch.stop(responseBundle);

            if (result != 0) {
                responseBundle.putInt("info.error.code", result);
                responseBundle.putString("info.error.message", message);
            }

            StorageUtils.setBundle(context, "extensions", responseBundle);
            // Deliver the result on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyResult(result, message);
                }
            });

        } catch (Exception e) {
            String serviceName = registering ? "registration" : "authentication";
            final int originalResult = isSilentEnrol() ? 2002 : 2001;

            Log.e("DAON", "Unexpected " + serviceName + " error: " + e.getMessage(), e);
            final String errorMessage = e.getMessage();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyResult(originalResult, errorMessage);
                }
            });
        }
    }

    /**
     * A result of 0 picks the success callback by the registering flag. Any other code goes to
     * onFailed with its message.
     */
    private void notifyResult(int result, String message) {
        if (result == 0) {
            if (registering) {
                callback.onRegisterComplete(authenticator, keyAlias);
            } else {
                callback.onAuthenticateComplete(authenticator, authenticationIds);
            }
        } else {
            callback.onFailed(authenticator, result, message);
        }
    }

    /**
     * Merges the server bundle into requestParams, replacing any keys with the same name. A
     * missing authStatusCode gives code 2. Otherwise the status code is mapped to a message and
     * reported with the mode's failure code. A null response reports nothing.
     */
    public void handleServerResponse(Bundle response) {
        if (response != null) {

            requestParams.putAll(response);
            int result = BundleUtils.getInt(requestParams, "authStatusCode", -1);

            if (result == -1) {
                complete(2, "ADoS Authentication Status Code is missing.");

            } else {
                String message = getErrorMessage(result);
                complete(isSilentEnrol() ? 2002 : 2001, message);
            }
        }
    }

    private String getErrorMessage(int result) {
        return errorMapper.getErrorString(this.context, result);
    }

    /**
     * When M2 fails to check, the response is marked with authStatusCode "1004" so that
     * handleServerResponse maps that status.
     */
    private boolean isServerResponseValid(Bundle responseBody) {
        if (srpClient != null && !srpClient.validateServerResponse(requestParams, responseBody)) {
            Log.e("DAON", "SRP passcode mutual authentication failed");
            responseBody.putString("authStatusCode", "1004");
            return false;
        }

        return true;
    }

    /**
     * A valid response clears the capture keys and calls onTerminateComplete. Otherwise the
     * authenticator callback gets a failure instead, and the terminate callback is not called.
     */
    public void terminate(boolean validateResponse, Bundle responseBody, Authenticator.TerminateCallback callback) {
        // When validateResponse is false, SRP validation is skipped and the capture data is cleared directly.
        if (!validateResponse || isServerResponseValid(responseBody)) {
            clearExtensions();
            callback.onTerminateComplete();
        } else {
            handleServerResponse(responseBody);
        }
    }

    /**
     * Removes only these four capture keys from the stored "extensions" bundle. The token, timing,
     * attestation and store-type entries remain.
     */
    private void clearExtensions() {
        String[] extensionkeys = {
                "capture.schemeId",
                "capture.iv",
                "capture.data",
                "capture.cdek",
        };
        StorageUtils.clearKeysFromBundle(context, "extensions", extensionkeys);
    }

    /**
     * Calls notifyResult directly on the caller's thread with code 5, without complete, so nothing
     * is stored. A worker thread that is still running is not stopped.
     */
    public void cancel() {
        notifyResult(5, "Silent SRP authentication cancelled");
    }
}
