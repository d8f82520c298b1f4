/*
 * Implements the SDK entry points on top of the shared ClientState, the embedded authenticators
 * held by ClientComponents, and an EC key store. initialise loads and initialises the
 * authenticators, and every other call checks that it has finished. register and authenticate
 * parse the request and hand it to a ClientOperation, which calls back into the choice, key and
 * pending-key helpers here. notifyUafResult, deregister, reset, unlock and reenrol change the
 * stored registrations and lock state and save them at once. Results are delivered through post,
 * so callbacks arrive after the calling method has returned.
 */
package com.qualevik.fido.client.sdk.core.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.DiscoveryData;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.core.IUafCheckPolicyCallback;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.DynamicAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The FIDO UAF client: it keeps its registrations and lock state in the SDK's store, signs with software EC keys,
 * and verifies the user through its embedded authenticators in the capture host.
 */
public class FidoSdk implements IFidoSdk {

    private static final String TAG = "FidoSdk";

    private final Context context;
    private final ClientComponents components;
    /**
     * Loaded lazily by state() and shared by all operations, which change it in place and call
     * save.
     */
    private ClientState state;

    public FidoSdk(Context context) {
        this.context = context;
        this.components = new ClientComponents(context);
    }

    public Context getContext() {
        return context;
    }

    void post(Runnable runnable) {
        components.post(runnable);
    }

    /**
     * Synchronized so that concurrent first calls load the store only once.
     */
    synchronized ClientState state() {
        if (state == null) {
            state = ClientState.load();
        }
        return state;
    }

    /**
     * A new key store handle for each call, always asking for EC keys.
     */
    SecureKeyStore keyStore() {
        Bundle parameters = new Bundle();
        parameters.putString("key.property.algorithm", "EC");
        return SecureStorageFactory.getKeyStoreInstance(context, parameters);
    }

    // ------------------------------------------------------------------------------------------ initialise and discover

    @Override
    public void initialise(Bundle configuration, CaptureFragmentFactory captureFragmentFactory,
                           IUafInitialiseCallback callback) {
        // Authenticators whose classes cannot be loaded or constructed are logged and skipped, so
        // the app may ship any subset.
        List<EmbeddedAuthenticator> candidates = new ArrayList<>();
        for (String[] embedded : EmbeddedAuthenticator.EMBEDDED) {
            try {
                AbstractAuthenticator authenticator = (AbstractAuthenticator) Class.forName(embedded[1])
                        .getDeclaredConstructor().newInstance();
                candidates.add(new EmbeddedAuthenticator(embedded[0], authenticator));
            } catch (ReflectiveOperationException e) {
                Log.d(TAG, "Not in this app: " + embedded[1]);
            }
        }
        Bundle config = configuration != null ? configuration : new Bundle();
        // A synchronized list, because callback answers add to it.
        List<EmbeddedAuthenticator> available = Collections.synchronizedList(new ArrayList<>());
        // One count per candidate plus one for the final run at the end of this method. With 3
        // candidates, pending starts at 4, and the report fires only after all three have answered
        // and the loop has finished. With no candidates, that last run reports an empty list.
        AtomicInteger pending = new AtomicInteger(candidates.size() + 1);
        Runnable reportWhenAllAnswered = () -> {
            if (pending.decrementAndGet() == 0) {
                // The report lists authenticators in EMBEDDED order, whatever order their answers
                // came in.
                List<EmbeddedAuthenticator> ordered = new ArrayList<>();
                for (EmbeddedAuthenticator candidate : candidates) {
                    if (available.contains(candidate)) {
                        ordered.add(candidate);
                    }
                }
                components.setInitialised(config, captureFragmentFactory, ordered);
                post(callback::onUafInitialiseComplete);
            }
        };
        for (EmbeddedAuthenticator candidate : candidates) {
            AbstractAuthenticator authenticator = candidate.getAuthenticator();
            // Dynamic authenticators answer through a callback; any other authenticator is
            // initialised and counted inline.
            if (authenticator instanceof DynamicAuthenticator) {
                ((DynamicAuthenticator) authenticator).initialize(context, config, captureFragmentFactory,
                        new DynamicAuthenticator.InitializeCallback() {
                            @Override
                            public void onAuthenticatorInitSuccess() {
                                // An authenticator that initialised but reports itself unsupported
                                // is counted as answered and left out.
                                if (authenticator.isSupported()) {
                                    available.add(candidate);
                                }
                                reportWhenAllAnswered.run();
                            }

                            @Override
                            public void onAuthenticatorInitFailure(Throwable throwable) {
                                Log.w(TAG, "Not offered: " + candidate.getAaid() + ": " + throwable.getMessage());
                                reportWhenAllAnswered.run();
                            }
                        });
            } else {
                authenticator.initialize(context, captureFragmentFactory, config);
                if (authenticator.isSupported()) {
                    available.add(candidate);
                }
                reportWhenAllAnswered.run();
            }
        }
        reportWhenAllAnswered.run();
    }

    @Override
    public DiscoveryData discover() throws UafProcessingException {
        checkInitialised();
        List<Authenticator> found = new ArrayList<>();
        for (EmbeddedAuthenticator authenticator : components.getAuthenticators()) {
            found.add(authenticator.toModel());
        }
        return new DiscoveryData(found.toArray(new Authenticator[0]));
    }

    private void checkInitialised() throws UafProcessingException {
        if (!components.isInitialised()) {
            throw new UafProcessingException(Error.NOT_INITIALISED);
        }
    }

    @Override
    public void setAuthenticatorChoiceUI(AuthenticatorChoiceUI choiceUI) {
        // Standard, the one choice UI, lets the app's callbacks choose.
    }

    // ------------------------------------------------------------------------------------------ register and authenticate

    @Override
    public IUafCancellableClientOperation register(String uafRequest, IUafRegistrationExCallback callback) {
        // The op name is passed to the parser with the request; the failure lambda is used only if
        // the request cannot be started.
        return start(uafRequest, "Reg", callback, null, null, error -> callback.onUafRegistrationFailed(error));
    }

    @Override
    public IUafCancellableClientOperation authenticate(String uafRequest, AuthenticatorFilter filter,
                                                       AuthenticationCallback callback) {
        return start(uafRequest, "Auth", null, callback, filter, error -> callback.onUafAuthenticationFailed(error));
    }

    private interface Failure {
        void fail(Error error);
    }

    private IUafCancellableClientOperation start(String uafRequest, String op, IUafRegistrationExCallback registration,
                                                 AuthenticationCallback authentication, AuthenticatorFilter filter,
                                                 Failure failure) {
        try {
            checkInitialised();
            // Parsing happens here, on the caller's thread, so a malformed request fails before
            // any operation exists.
            ClientOperation operation = new ClientOperation(this, UafMessage.parse(uafRequest, op), registration,
                    authentication, filter);
            post(operation::start);
            return operation;
        } catch (UafProcessingException e) {
            // The error is posted rather than called directly, so the callback comes after
            // register or authenticate returns, and the caller gets a cancel handle that does
            // nothing.
            post(() -> failure.fail(e.getError()));
            return () -> {
            };
        }
    }

    /** The sets of authenticators a registration may use: those the policy accepts and the user has not registered. */
    Authenticator[][] registrationChoices(UafMessage request) throws JSONException {
        List<String[]> candidates = new ArrayList<>();
        for (EmbeddedAuthenticator authenticator : components.getAuthenticators()) {
            String aaid = authenticator.getAaid();
            // An authenticator is offered for registration only when this user has no committed
            // key with it for the app and the policy does not disallow it; pending keys do not
            // block it.
            if (state().committed(request.appId, request.username, aaid).isEmpty()
                    && !UafMessage.disallowed(request.policy, aaid, null)) {
                // No key ID yet, so only AAID rules in the policy can match.
                candidates.add(new String[]{aaid, null});
            }
        }
        return groups(UafMessage.acceptedSets(request.policy, candidates));
    }

    /** The user's registered keys that fit the request (any user when username is null). */
    List<ClientState.Registration> registeredKeys(UafMessage request, String username, AuthenticatorFilter filter)
            throws JSONException {
        List<String[]> candidates = new ArrayList<>();
        List<ClientState.Registration> keys = new ArrayList<>();
        for (ClientState.Registration registration : state().committed(request.appId, username, null)) {
            // A key counts only while its authenticator is loaded; the UnregisteredEmbedded filter
            // also limits keys to AAIDs with this client's vendor prefix.
            if (components.getAuthenticator(registration.aaid) != null
                    && (filter != AuthenticatorFilter.UnregisteredEmbedded
                    || registration.aaid.startsWith(EmbeddedAuthenticator.VENDOR))) {
                candidates.add(new String[]{registration.aaid, registration.keyId});
                keys.add(registration);
            }
        }
        List<ClientState.Registration> fitting = new ArrayList<>();
        // The result is flattened: every key in any accepted set is listed once, in the order the
        // sets give them.
        for (List<String[]> set : UafMessage.acceptedSets(request.policy, candidates)) {
            for (String[] member : set) {
                for (ClientState.Registration key : keys) {
                    // Members are matched by key ID.
                    if (key.keyId.equals(member[1]) && !fitting.contains(key)) {
                        fitting.add(key);
                    }
                }
            }
        }
        return fitting;
    }

    Authenticator[][] authenticationChoices(UafMessage request, String username, AuthenticatorFilter filter)
            throws UafProcessingException {
        try {
            List<String[]> candidates = new ArrayList<>();
            for (ClientState.Registration key : registeredKeys(request, username, filter)) {
                candidates.add(new String[]{key.aaid, key.keyId});
            }
            // The same policy is applied again to the fitting keys to build the groups the user
            // chooses from.
            return groups(UafMessage.acceptedSets(request.policy, candidates));
        } catch (JSONException e) {
            throw new UafProcessingException(Error.PROTOCOL_ERROR);
        }
    }

    /** The registered key of an authenticator that the request accepts for the user. */
    ClientState.Registration keyFor(UafMessage request, String username, String aaid, AuthenticatorFilter filter)
            throws UafProcessingException {
        try {
            // The first fitting key with this AAID is used; a JSONException while reading the
            // policy leads to the same NO_SUITABLE_AUTHENTICATOR as no match.
            for (ClientState.Registration key : registeredKeys(request, username, filter)) {
                if (key.aaid.equals(aaid)) {
                    return key;
                }
            }
        } catch (JSONException e) {
            // not a key of this request
        }
        throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
    }

    /**
     * One Authenticator array per accepted set, in the same order, with each member's model looked
     * up by its AAID.
     */
    private Authenticator[][] groups(List<List<String[]>> sets) {
        List<Authenticator[]> groups = new ArrayList<>();
        for (List<String[]> set : sets) {
            Authenticator[] group = new Authenticator[set.size()];
            for (int i = 0; i < group.length; i++) {
                group[i] = components.getAuthenticator(set.get(i)[0]).toModel();
            }
            groups.add(group);
        }
        return groups.toArray(new Authenticator[0][]);
    }

    /** Drops the pending keys of a registration that did not finish. */
    void dropPending(JSONArray assertions) {
        for (String keyId : keyIds(assertions)) {
            removePending(keyId);
        }
    }

    private void removePending(String keyId) {
        ClientState.Registration registration = state().byKeyId(keyId);
        // Committed registrations are left alone even when an assertion names them.
        if (registration != null && registration.pending) {
            remove(registration);
        }
    }

    private void remove(ClientState.Registration registration) {
        // The registration is removed and saved first; a key store failure afterwards is only
        // logged, so the stored state never points at a deleted key.
        state().registrations.remove(registration);
        state().save();
        try {
            keyStore().deleteKey(registration.keyAlias());
        } catch (Exception e) {
            Log.w(TAG, "Key not removed: " + e.getMessage());
        }
    }

    private static List<String> keyIds(JSONArray assertions) {
        List<String> keyIds = new ArrayList<>();
        for (int i = 0; i < assertions.length(); i++) {
            try {
                // Each entry's assertion is base64url-decoded JSON; its keyID is read, and entries
                // that do not parse are logged and skipped.
                JSONObject assertion = new JSONObject(new String(UafMessage.unb64u(
                        assertions.getJSONObject(i).getString("assertion")), StandardCharsets.UTF_8));
                keyIds.add(assertion.getString("keyID"));
            } catch (JSONException | RuntimeException e) {
                Log.w(TAG, "Not an assertion of this client");
            }
        }
        return keyIds;
    }

    // ------------------------------------------------------------------------------------------ results and policies

    @Override
    public void notifyUafResult(String uafResponse, short code) {
        notifyUafResult(uafResponse, code, null);
    }

    @Override
    public void notifyUafResult(String uafResponse, short code, INotifyUafResultCallback callback) {
        try {
            JSONObject response = UafMessage.first(uafResponse);
            // Only registration responses change state; any other op is ignored.
            if (!"Reg".equals(response.getJSONObject("header").getString("op"))) {
                return;
            }
            for (String keyId : keyIds(response.getJSONArray("assertions"))) {
                ClientState.Registration registration = state().byKeyId(keyId);
                if (registration == null || !registration.pending) {
                    continue;
                }
                // Code 1200 commits each pending key; any other code deletes it with its key pair.
                // Keys that are unknown or already committed are skipped, so repeating a
                // notification changes nothing.
                if (code == 1200) {
                    registration.pending = false;
                    state().save();
                } else {
                    remove(registration);
                }
            }
        } catch (JSONException | RuntimeException e) {
            Log.w(TAG, "Not a response of this client: " + e.getMessage());
        }
    }

    @Override
    public void checkPolicy(String uafRequest, AuthenticatorFilter filter, IUafCheckPolicyCallback callback) {
        try {
            checkInitialised();
            UafMessage request = UafMessage.parse(uafRequest, "Auth");
            // A null username accepts any user's key, so this passes when the policy fits a key of
            // any user of the app.
            if (authenticationChoices(request, null, filter).length == 0) {
                throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
            }
            post(callback::onUafCheckPolicyComplete);
        } catch (UafProcessingException e) {
            post(() -> callback.onUafCheckPolicyFailed(e.getError().getCode(), e.getError().getMessage()));
        }
    }

    @Override
    public AuthenticatorReg[] getMatchingAuthenticatorList(String policy, String username, String appId) {
        List<AuthenticatorReg> matching = new ArrayList<>();
        // Before initialisation there are no authenticators to offer, so the result is empty.
        if (!components.isInitialised()) {
            return new AuthenticatorReg[0];
        }
        try {
            JSONObject parsed = new JSONObject(policy);
            for (EmbeddedAuthenticator authenticator : components.getAuthenticators()) {
                // Each authenticator is tested alone as a single keyless candidate; registered is
                // true when the user already has a committed key with it for the app.
                List<String[]> candidate = Collections.singletonList(new String[]{authenticator.getAaid(), null});
                if (!UafMessage.acceptedSets(parsed, candidate).isEmpty()) {
                    boolean registered = !state().committed(appId, username, authenticator.getAaid()).isEmpty();
                    matching.add(new AuthenticatorReg(authenticator.toModel(), registered));
                }
            }
        } catch (JSONException e) {
            // An unreadable policy is logged, and whatever matched before the exception is
            // returned.
            Log.w(TAG, "Not a UAF policy: " + e.getMessage());
        }
        return matching.toArray(new AuthenticatorReg[0]);
    }

    @Override
    public List<String> getKeys(String appId, String username) {
        List<String> keys = new ArrayList<>();
        // Pending keys are not listed.
        for (ClientState.Registration registration : state().committed(appId, username, null)) {
            keys.add(registration.keyId);
        }
        return keys;
    }

    // ------------------------------------------------------------------------------------------ deregister and reset

    @Override
    public void deregister(String uafRequest, IUafDeregistrationCallback callback) {
        try {
            checkInitialised();
            UafMessage request = UafMessage.parse(uafRequest, "Dereg");
            for (int i = 0; i < request.authenticators.length(); i++) {
                JSONObject named = request.authenticators.getJSONObject(i);
                String aaid = named.getString("aaid");
                // A missing or empty keyID removes every committed registration of that AAID for
                // the app.
                String keyId = named.optString("keyID", "");
                // committed returns a new list, so removing registrations inside this loop is
                // safe.
                for (ClientState.Registration registration : state().committed(request.appId, null, aaid)) {
                    if (keyId.isEmpty() || keyId.equals(registration.keyId)) {
                        remove(registration);
                        // forget runs after remove, so hasRegistrations already reflects the
                        // removal.
                        forget(registration);
                    }
                }
            }
            post(callback::onUafDeregistrationComplete);
        } catch (UafProcessingException e) {
            post(() -> callback.onUafDeregistrationFailed(e.getError().getCode(), e.getError().getMessage()));
        } catch (JSONException e) {
            post(() -> callback.onUafDeregistrationFailed(Error.PROTOCOL_ERROR.getCode(), Error.PROTOCOL_ERROR.getMessage()));
        }
    }

    /** Tells the authenticator its registration is gone; its enrolled data goes with its last registration. */
    private void forget(ClientState.Registration registration) {
        EmbeddedAuthenticator authenticator = components.getAuthenticator(registration.aaid);
        if (authenticator == null) {
            return;
        }
        try {
            authenticator.getAuthenticator().deregister(registration.appId, registration.keyId,
                    !state().hasRegistrations(registration.aaid));
        } catch (Exception e) {
            Log.w(TAG, "Authenticator data not removed: " + e.getMessage());
        }
    }

    @Override
    public void reset(String appId, IUafDeregistrationCallback callback) {
        if (!components.isInitialised()) {
            post(() -> callback.onUafDeregistrationFailed(Error.NOT_INITIALISED.getCode(), Error.NOT_INITIALISED.getMessage()));
            return;
        }
        List<String> aaids = new ArrayList<>();
        // Iterates over a copy because remove changes the list; pending registrations of the app
        // are removed as well.
        for (ClientState.Registration registration : new ArrayList<>(state().registrations)) {
            if (registration.appId.equals(appId)) {
                remove(registration);
                if (!aaids.contains(registration.aaid)) {
                    aaids.add(registration.aaid);
                }
            }
        }
        for (String aaid : aaids) {
            EmbeddedAuthenticator authenticator = components.getAuthenticator(aaid);
            // An authenticator is reset only when no app still has a registration with it.
            if (authenticator != null && !state().hasRegistrations(aaid)) {
                try {
                    authenticator.getAuthenticator().reset();
                } catch (Exception e) {
                    Log.w(TAG, "Authenticator not reset: " + e.getMessage());
                }
            }
        }
        post(callback::onUafDeregistrationComplete);
    }

    // ------------------------------------------------------------------------------------------ locks

    @Override
    public LockStatus getLockStatus(String aaid) {
        return state().locked.contains(aaid) ? LockStatus.Locked : LockStatus.Unlocked;
    }

    @Override
    public void unlock(String aaid, String username, String appId) throws UafProcessingException {
        // Fails with NO_SUITABLE_AUTHENTICATOR unless the user has a committed key with this
        // authenticator for the app; the lock and the consecutive count are then cleared together.
        registration(aaid, username, appId);
        state().locked.remove(aaid);
        state().failedAttempts.remove(aaid);
        state().save();
    }

    @Override
    public void reenrol(String aaid, String username, String appId) throws UafProcessingException {
        ClientState.Registration registration = registration(aaid, username, appId);
        try {
            components.getAuthenticator(aaid).getAuthenticator().reenroll(registration.keyId);
        } catch (Exception e) {
            throw new UafProcessingException(new Error(0xFF, "The authenticator could not be re-enrolled."));
        }
        // The flag makes ClientOperation run an enrolling capture at the next authentication with
        // this key; sign clears it after success.
        registration.enrolAgain = true;
        state().save();
    }

    private ClientState.Registration registration(String aaid, String username, String appId)
            throws UafProcessingException {
        checkInitialised();
        List<ClientState.Registration> registrations = state().committed(appId, username, aaid);
        if (registrations.isEmpty() || components.getAuthenticator(aaid) == null) {
            throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
        }
        // With several matching keys, the first one stored is used.
        return registrations.get(0);
    }

    /**
     * An Auth request made on the device for every key the user has for the app, with a fresh challenge (a
     * single-shot authentication sends it to the server with the response).
     */
    public static String requestForRegisteredKeys(String appId, String username) throws UafProcessingException {
        // Reads the store directly instead of a FidoSdk's cached state; without a ClientComponents
        // instance there are no keys and the method throws.
        List<ClientState.Registration> keys = ClientComponents.getInstance() == null ? new ArrayList<>()
                : ClientState.load().committed(appId, username, null);
        if (keys.isEmpty()) {
            throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
        }
        try {
            JSONArray accepted = new JSONArray();
            // One accepted set per key, each naming only that key's AAID and key ID, so any single
            // registered key satisfies the policy.
            for (ClientState.Registration key : keys) {
                accepted.put(new JSONArray().put(new JSONObject()
                        .put("aaid", new JSONArray().put(key.aaid))
                        .put("keyIDs", new JSONArray().put(key.keyId))));
            }
            // A fresh 32-byte random challenge, base64url-encoded.
            byte[] challenge = new byte[32];
            new java.security.SecureRandom().nextBytes(challenge);
            JSONObject header = new JSONObject()
                    .put("upv", new JSONObject().put("major", 1).put("minor", 1))
                    .put("op", "Auth")
                    .put("appID", appId);
            JSONObject request = new JSONObject()
                    .put("header", header)
                    .put("challenge", UafMessage.b64u(challenge))
                    .put("policy", new JSONObject().put("accepted", accepted));
            // The request is returned as a one-element JSON array.
            return new JSONArray().put(request).toString();
        } catch (JSONException e) {
            throw new UafProcessingException(Error.PROTOCOL_ERROR);
        }
    }

    @Override
    public void setPushNotificationServiceToken(String token) {
        // Saved at once; answer adds it as an extension to later registration responses.
        state().pushToken = token;
        state().save();
    }
}
