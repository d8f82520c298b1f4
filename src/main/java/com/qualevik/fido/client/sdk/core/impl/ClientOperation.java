/*
 * Runs one UAF registration or authentication as a chain of asynchronous steps: start picks the
 * account and offers authenticator groups, chosen resolves the group and shows any transaction,
 * and verifyNext runs one CaptureSession per chosen authenticator. Each capture result comes back
 * through onCaptureComplete, which signs and loops into verifyNext until answer builds the
 * response. Callback results are re-queued through sdk.post before they touch this object's state.
 * Every exit goes through answer or fail, and the finished flag keeps later callbacks from
 * reporting a second outcome. Registration state, key lookups and the key store are shared with
 * FidoSdk through the sdk field.
 */
package com.qualevik.fido.client.sdk.core.impl;

import android.os.Bundle;
import android.provider.Settings;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IChooseAccountCallback;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IDisplayTransactionCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.sdk.authenticator.controller.BaseAdosCaptureController;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.ClientLockingProtocol;
import com.qualevik.sdk.authenticator.controller.OnAttemptFailedListener;
import com.qualevik.sdk.crypto.SecureKeyStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One registration or authentication: the user chooses an account (when several have keys) and a set of
 * authenticators, confirms the transaction (when there is one), is verified by each authenticator in turn, and
 * the client answers with the signed response, or with exactly one error.
 */
final class ClientOperation implements IUafCancellableClientOperation {

    /**
     * Code given to the Error values built here when an authenticator or key fails for a reason
     * other than lockout.
     */
    private static final int ERROR_AUTHENTICATOR = 0xFF;

    private final FidoSdk sdk;
    private final UafMessage request;
    private final IUafRegistrationExCallback registrationCallback;
    private final AuthenticationCallback authenticationCallback;
    private final IFidoSdk.AuthenticatorFilter filter;
    private String username;
    /**
     * The authenticators of the group the user chose, in the order they are verified; verifyNext
     * indexes this list by the number of assertions made so far.
     */
    private List<EmbeddedAuthenticator> chosen = new ArrayList<>();
    /**
     * Authentication only: the registered key for each chosen authenticator, added by verifyNext
     * so that keys.get(i) belongs to chosen.get(i) and to the i-th assertion.
     */
    private final List<ClientState.Registration> keys = new ArrayList<>();
    /**
     * The signed assertions so far; its length is the progress counter for verifyNext, sign and
     * onAttemptFailed.
     */
    private final JSONArray assertions = new JSONArray();
    private String fcParams;
    /**
     * The capture now running, or null; onCaptureComplete compares against it to ignore results
     * from a session that is no longer current.
     */
    private CaptureSession capture;
    /**
     * Set once by answer or fail; every later step and callback checks it and returns, so the app
     * gets exactly one outcome.
     */
    private boolean finished;

    ClientOperation(FidoSdk sdk, UafMessage request, IUafRegistrationExCallback registrationCallback,
                    AuthenticationCallback authenticationCallback, IFidoSdk.AuthenticatorFilter filter) {
        this.sdk = sdk;
        this.request = request;
        this.registrationCallback = registrationCallback;
        this.authenticationCallback = authenticationCallback;
        this.filter = filter;
    }

    /** What the authenticators get for their captures: the configuration and the request's extensions. */
    Bundle extensions() {
        Bundle extensions = new Bundle(ClientComponents.getInstance().getConfiguration());
        // putAll overwrites, so a request extension replaces a configuration entry with the same
        // key.
        extensions.putAll(request.extensions());
        return extensions;
    }

    private boolean isRegistration() {
        return registrationCallback != null;
    }

    /** Starts on the main thread: works out what the user may choose and asks. */
    void start() {
        try {
            fcParams = request.finalChallenge(facetId());
            if (isRegistration()) {
                username = request.username;
                chooseAuthenticator(sdk.registrationChoices(request));
                return;
            }
            // The LinkedHashSet keeps one entry per user in the order the keys were found. For
            // example, keys for alice, bob and alice give two accounts and the chooser, while keys
            // only for alice skip the chooser.
            Set<String> usernames = new LinkedHashSet<>();
            for (ClientState.Registration registration : sdk.registeredKeys(request, null, filter)) {
                usernames.add(registration.username);
            }
            // Passing a null username to registeredKeys matches every user, so an empty set means
            // no key of this app fits the policy.
            if (usernames.isEmpty()) {
                throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
            }
            if (usernames.size() == 1) {
                username = usernames.iterator().next();
                chooseAuthenticator(sdk.authenticationChoices(request, username, filter));
                return;
            }
            List<AccountInfo> accounts = new ArrayList<>();
            for (String name : usernames) {
                accounts.add(new AccountInfo(name));
            }
            // With two or more users, the app picks the account and the rest of the flow waits for
            // its callback.
            authenticationCallback.chooseAccount(accounts.toArray(new AccountInfo[0]), new IChooseAccountCallback() {
                @Override
                public void onChooseAccountComplete(AccountInfo account) {
                    // The answer is re-queued before it changes username, so it runs through the
                    // same path as every other step.
                    sdk.post(() -> {
                        try {
                            username = account.getUsername();
                            chooseAuthenticator(sdk.authenticationChoices(request, username, filter));
                        } catch (UafProcessingException e) {
                            fail(e.getError());
                        }
                    });
                }

                @Override
                public void onChooseAccountFailed(String message) {
                    sdk.post(() -> fail(Error.USER_CANCELLED));
                }
            });
        } catch (UafProcessingException e) {
            // Errors that the choice helpers raise keep their own code; any other exception while
            // reading the request becomes PROTOCOL_ERROR.
            fail(e.getError());
        } catch (Exception e) {
            fail(Error.PROTOCOL_ERROR);
        }
    }

    private void chooseAuthenticator(Authenticator[][] groups) throws UafProcessingException {
        // An empty list means the policy accepts none of the candidates, and the user is not
        // asked.
        if (groups.length == 0) {
            throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
        }
        IChooseAuthenticatorCallback choose = new IChooseAuthenticatorCallback() {
            @Override
            public void onChooseAuthenticatorComplete(Authenticator[] group) {
                // Both answers are re-queued; chosen and fail check finished, so a choice that
                // arrives after a cancel does nothing.
                sdk.post(() -> chosen(group));
            }

            @Override
            public void onChooseAuthenticatorFailed(String message) {
                sdk.post(() -> fail(Error.USER_CANCELLED));
            }
        };
        if (isRegistration()) {
            registrationCallback.chooseAuthenticator(groups, choose);
        } else {
            authenticationCallback.chooseAuthenticator(groups, choose);
        }
    }

    private void chosen(Authenticator[] group) {
        if (finished) {
            return;
        }
        for (Authenticator authenticator : group) {
            // Each AAID the app returns must map to a loaded embedded authenticator; one unknown
            // AAID fails the whole group.
            EmbeddedAuthenticator embedded = ClientComponents.getInstance().getAuthenticator(authenticator.getAaid());
            if (embedded == null) {
                fail(Error.NO_SUITABLE_AUTHENTICATOR);
                return;
            }
            chosen.add(embedded);
        }
        Transaction transaction = request.transaction;
        // Only an authentication that carries a transaction asks the user to confirm it before
        // verification starts.
        if (isRegistration() || transaction == null) {
            verifyNext();
            return;
        }
        authenticationCallback.displayTransaction(transaction, new IDisplayTransactionCallback() {
            @Override
            public void onDisplayTransactionComplete(Transaction confirmed) {
                sdk.post(() -> {
                    // A null confirmation is treated the same as a refusal.
                    if (confirmed == null) {
                        fail(Error.USER_CANCELLED);
                    } else {
                        verifyNext();
                    }
                });
            }

            @Override
            public void onDisplayTransactionFailed(String message) {
                sdk.post(() -> fail(Error.USER_CANCELLED));
            }
        });
    }

    /** Verifies the user with the next chosen authenticator, or answers when all have signed. */
    private void verifyNext() {
        if (finished) {
            return;
        }
        // For example, with two chosen authenticators and one assertion made, done is 1 and
        // chosen.get(1) is verified next; at 2 the response is built.
        int done = assertions.length();
        if (done == chosen.size()) {
            answer();
            return;
        }
        EmbeddedAuthenticator next = chosen.get(done);
        // A locked authenticator stops the operation before any capture, and the lock is cleared
        // only through FidoSdk.unlock.
        if (sdk.state().locked.contains(next.getAaid())) {
            fail(Error.USER_LOCKOUT);
            return;
        }
        ClientState.Registration key = null;
        if (!isRegistration()) {
            try {
                key = sdk.keyFor(request, username, next.getAaid(), filter);
            } catch (UafProcessingException e) {
                fail(e.getError());
                return;
            }
            // Added before the capture, so onAttemptFailed can report this key's ID while the
            // capture is running.
            keys.add(key);
        }
        // The capture enrols instead of only verifying on registration, or when reenrol has
        // flagged the key with enrolAgain.
        capture = new CaptureSession(this, next, isRegistration() || (key != null && key.enrolAgain));
        capture.start();
    }

    void onCaptureComplete(CaptureSession session, CaptureCompleteResult result) {
        sdk.post(() -> {
            // Results from a session that fail has closed, or that a newer session has replaced,
            // are dropped.
            if (finished || session != capture) {
                return;
            }
            // Cleared before signing so that fail, if signing throws, does not close a session
            // that has already finished.
            capture = null;
            if (!result.isSuccess()) {
                // A LOCKED result maps to USER_LOCKOUT; any other failure carries the controller's
                // error message when there is one.
                fail(BaseCaptureController.LOCKED.equals(result.getType()) ? Error.USER_LOCKOUT
                        : new Error(ERROR_AUTHENTICATOR, result.getError() != null ? result.getError().getMessage()
                        : "The authenticator failed."));
                return;
            }
            try {
                // The assertion is appended before verifyNext, which uses the new length to move
                // to the next authenticator.
                assertions.put(sign(session.getAuthenticator()));
                verifyNext();
            } catch (Exception e) {
                fail(new Error(ERROR_AUTHENTICATOR, "The key could not be used: " + e.getMessage()));
            }
        });
    }

    void onCaptureCancelled() {
        sdk.post(() -> fail(Error.USER_CANCELLED));
    }

    /**
     * A failed verification attempt: the client counts it against the authenticator (it locks after
     * {@link ClientState#MAX_ATTEMPTS} in a row), tells the app, and answers the lock state.
     */
    OnAttemptFailedListener.OnAttemptFailedResult onAttemptFailed(CaptureSession session, Bundle attemptResult) {
        String aaid = session.getAuthenticator().getAaid();
        ClientState state = sdk.state();
        // Consecutive failures per AAID: with 3 stored, this attempt is 4 and attemptsRemaining is
        // 1; the fifth gives 0 and locks. sign clears the count after a success.
        int attempt = state.failedAttempts.containsKey(aaid) ? state.failedAttempts.get(aaid) + 1 : 1;
        state.failedAttempts.put(aaid, attempt);
        // The global count only grows here; unlock clears the per-AAID count and leaves this one
        // as it is.
        state.globalAttempts++;
        boolean locked = attempt >= ClientState.MAX_ATTEMPTS;
        if (locked && !state.locked.contains(aaid)) {
            state.locked.add(aaid);
        }
        // The lock and counts are saved before the controller is answered.
        state.save();
        com.qualevik.sdk.authenticator.Authenticator.Lock lock = locked
                ? com.qualevik.sdk.authenticator.Authenticator.Lock.PERMANENT
                : com.qualevik.sdk.authenticator.Authenticator.Lock.UNLOCKED;
        Bundle result = new Bundle(attemptResult);
        result.putInt("attempt", attempt);
        result.putInt("attemptsRemaining", Math.max(0, ClientState.MAX_ATTEMPTS - attempt));
        result.putInt("globalAttempt", state.globalAttempts);
        result.putString("lockStatus", lock.name());
        result.putString("userAccount", username);
        // The key of the authenticator being verified sits at the current assertion count in keys;
        // during registration keys is empty and no key ID is reported.
        int index = assertions.length();
        if (index < keys.size() && keys.get(index) != null) {
            result.putString("userAuthKeyId", keys.get(index).keyId);
        }
        Authenticator model = session.getAuthenticator().toModel();
        // The app is told later through the queue, while the lock decision goes back to the
        // controller at once in the returned result.
        sdk.post(() -> {
            if (isRegistration()) {
                registrationCallback.onAuthenticationAttemptFailed(model, result);
            } else {
                authenticationCallback.onAuthenticationAttemptFailed(model, result);
            }
        });
        return new OnAttemptFailedListener.OnAttemptFailedResult(new ClientLockingProtocol.LockInfo(lock), result);
    }

    /**
     * Relays an ADoS capture's data to the server through the app: {"aaid", "registration", "extensions"} with the
     * capture's extensions (binary ones in base64). The server's answer goes back to the controller.
     */
    void sendServerData(CaptureSession session, Bundle captureData, BaseAdosCaptureController controller) {
        try {
            JSONObject extensions = new JSONObject();
            for (String key : captureData.keySet()) {
                Object value = captureData.get(key);
                // Byte arrays are base64-encoded without line breaks; every other value is sent as
                // its String.valueOf text.
                extensions.put(key, value instanceof byte[]
                        ? android.util.Base64.encodeToString((byte[]) value, android.util.Base64.NO_WRAP)
                        : String.valueOf(value));
            }
            String serverData = new JSONObject()
                    .put("aaid", session.getAuthenticator().getAaid())
                    .put("username", username)
                    .put("registration", session.isRegistration())
                    .put("extensions", extensions)
                    .toString();
            // The server's answer is re-queued before it reaches the controller.
            IServerDataAuthenticateCallback answer = (response, code) ->
                    sdk.post(() -> controller.onServerResponse(code, response));
            if (isRegistration()) {
                registrationCallback.onServerData(serverData, answer);
            } else {
                authenticationCallback.onServerData(serverData, answer);
            }
        } catch (org.json.JSONException e) {
            fail(Error.PROTOCOL_ERROR);
        }
    }

    /** The assertion of one authenticator: a new key on registration, the registered key's next counter otherwise. */
    private JSONObject sign(EmbeddedAuthenticator authenticator) throws Exception {
        SecureKeyStore keyStore = sdk.keyStore();
        ClientState state = sdk.state();
        String aaid = authenticator.getAaid();
        String keyId;
        long counter;
        String publicKey = "";
        String tcHash = "";
        if (isRegistration()) {
            // The new key ID is 32 random bytes in base64url form, and the key pair is created
            // under the alias derived from it.
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            ClientState.Registration registration = new ClientState.Registration();
            registration.appId = request.appId;
            registration.username = username;
            registration.aaid = aaid;
            registration.keyId = UafMessage.b64u(random);
            // The key stays pending until notifyUafResult hears code 1200, and fail drops it
            // through dropPending if the operation ends early.
            registration.pending = true;
            keyStore.createKeyPair(registration.keyAlias(), new Bundle());
            publicKey = UafMessage.b64u(keyStore.getPublicKey(registration.keyAlias()));
            state.registrations.add(registration);
            keyId = registration.keyId;
            counter = 0;
        } else {
            ClientState.Registration registration = state.byKeyId(keys.get(assertions.length()).keyId);
            // The counter is raised before signing, so a key at 7 signs with 8 and the stored
            // value never goes back.
            registration.counter++;
            registration.enrolAgain = false;
            // A successful verification resets this authenticator's consecutive-failure count.
            state.failedAttempts.remove(aaid);
            keyId = registration.keyId;
            counter = registration.counter;
            String text = request.transactionText();
            // tcHash is the SHA-256 of the transaction text, or empty when the request has none.
            tcHash = text == null ? "" : UafMessage.sha256(text);
        }
        // The new registration or counter is saved before the signature is made.
        state.save();
        String fcHash = UafMessage.sha256(fcParams);
        // Matches Registration.keyAlias, the alias createKeyPair used for this key ID.
        String alias = "uaf." + keyId;
        byte[] signature = keyStore.sign(alias, UafMessage.signedData(aaid, keyId, counter, fcHash, tcHash, publicKey)
                .getBytes(StandardCharsets.UTF_8));
        JSONObject assertion = new JSONObject()
                .put("aaid", aaid)
                .put("keyID", keyId)
                .put("counter", counter)
                .put("fcHash", fcHash)
                .put("tcHash", tcHash)
                .put("publicKey", publicKey)
                .put("signature", UafMessage.b64u(signature));
        // The assertion JSON, including its signature, is base64url-encoded and wrapped with the
        // assertion scheme for the response.
        return new JSONObject()
                .put("assertionScheme", UafMessage.ASSERTION_SCHEME)
                .put("assertion", UafMessage.b64u(assertion.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private void answer() {
        try {
            JSONArray extensions = null;
            String deviceId = Settings.Secure.getString(ClientComponents.getInstance().getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Device and push-token extensions are added only to registration responses, and each
            // only when its value is present.
            if (isRegistration() && deviceId != null && !deviceId.isEmpty()) {
                extensions = new JSONArray().put(new JSONObject().put("id", "deviceCorrelationId").put("data", deviceId));
            }
            String pushToken = sdk.state().pushToken;
            if (isRegistration() && pushToken != null) {
                extensions = (extensions == null ? new JSONArray() : extensions)
                        .put(new JSONObject().put("id", "pushNotificationServiceToken").put("data", pushToken));
            }
            String response = request.response(fcParams, assertions, extensions);
            // Set only after the response is built, so a failure while building still reaches fail
            // and is reported.
            finished = true;
            if (isRegistration()) {
                registrationCallback.onUafRegistrationComplete(response);
            } else {
                authenticationCallback.onUafAuthenticationComplete(response);
            }
        } catch (Exception e) {
            fail(Error.PROTOCOL_ERROR);
        }
    }

    private String facetId() {
        String facetId = UafMessageUtils.getFacetId(ClientComponents.getInstance().getContext());
        // When the utility finds no facet ID, one is formed from the package name.
        return facetId != null ? facetId : "android:apk-key-hash:" + ClientComponents.getInstance().getContext().getPackageName();
    }

    @Override
    public void cancelAuthenticationUI() {
        // Re-queued like every other step; after answer or fail it does nothing.
        sdk.post(() -> fail(Error.USER_CANCELLED));
    }

    /** Ends the operation with an error, once; keys it made are dropped and its capture host is closed. */
    void fail(Error error) {
        if (finished) {
            return;
        }
        finished = true;
        // The running capture is closed so that its host does not stay open after the error.
        if (capture != null) {
            capture.close();
            capture = null;
        }
        if (isRegistration()) {
            // Only keys this operation signed are listed in assertions, and dropPending removes
            // just the ones still pending.
            sdk.dropPending(assertions);
            registrationCallback.onUafRegistrationFailed(error);
        } else {
            authenticationCallback.onUafAuthenticationFailed(error);
        }
    }
}
