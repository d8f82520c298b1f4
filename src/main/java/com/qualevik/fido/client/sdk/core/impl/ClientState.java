package com.qualevik.fido.client.sdk.core.impl;

import com.qualevik.fido.client.sdk.util.DataStoreHelper;
import com.qualevik.sdk.authenticator.data.Storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the client keeps between runs, as one JSON document in the SDK's store: the registrations (a key of an
 * authenticator for a user of an app, with its signature counter; a pending one waits for the server's verdict),
 * the failed verification attempts of each authenticator and its lock, and the push token. Keys themselves are in
 * the key store under each registration's alias.
 */
final class ClientState {

    /** Consecutive failed attempts after which an authenticator locks. */
    static final int MAX_ATTEMPTS = 5;

    private static final String PREFIX = "fido.client.";
    private static final String NAME = "state";

    static final class Registration {
        String appId;
        String username;
        String aaid;
        String keyId;
        long counter;
        boolean pending;
        /** Set by re-enrolment: the next authentication enrols the user again before signing. */
        boolean enrolAgain;

        String keyAlias() {
            return "uaf." + keyId;
        }
    }

    final List<Registration> registrations = new ArrayList<>();
    final Map<String, Integer> failedAttempts = new LinkedHashMap<>();
    final List<String> locked = new ArrayList<>();
    int globalAttempts;
    String pushToken;

    static ClientState load() {
        ClientState state = new ClientState();
        String stored = new DataStoreHelper().getString(PREFIX + NAME);
        if (stored == null) {
            return state;
        }
        try {
            JSONObject json = new JSONObject(stored);
            JSONArray registrations = json.getJSONArray("registrations");
            for (int i = 0; i < registrations.length(); i++) {
                JSONObject item = registrations.getJSONObject(i);
                Registration registration = new Registration();
                registration.appId = item.getString("appId");
                registration.username = item.getString("username");
                registration.aaid = item.getString("aaid");
                registration.keyId = item.getString("keyId");
                registration.counter = item.getLong("counter");
                registration.pending = item.getBoolean("pending");
                registration.enrolAgain = item.getBoolean("enrolAgain");
                state.registrations.add(registration);
            }
            JSONObject failed = json.getJSONObject("failedAttempts");
            for (Iterator<String> keys = failed.keys(); keys.hasNext(); ) {
                String aaid = keys.next();
                state.failedAttempts.put(aaid, failed.getInt(aaid));
            }
            JSONArray locked = json.getJSONArray("locked");
            for (int i = 0; i < locked.length(); i++) {
                state.locked.add(locked.getString(i));
            }
            state.globalAttempts = json.getInt("globalAttempts");
            state.pushToken = json.optString("pushToken", null);
        } catch (JSONException e) {
            throw new IllegalStateException("The client's store cannot be read", e);
        }
        return state;
    }

    void save() {
        try {
            JSONArray registrations = new JSONArray();
            for (Registration registration : this.registrations) {
                registrations.put(new JSONObject()
                        .put("appId", registration.appId)
                        .put("username", registration.username)
                        .put("aaid", registration.aaid)
                        .put("keyId", registration.keyId)
                        .put("counter", registration.counter)
                        .put("pending", registration.pending)
                        .put("enrolAgain", registration.enrolAgain));
            }
            JSONObject json = new JSONObject()
                    .put("registrations", registrations)
                    .put("failedAttempts", new JSONObject(failedAttempts))
                    .put("locked", new JSONArray(locked))
                    .put("globalAttempts", globalAttempts)
                    .put("pushToken", pushToken);
            new Storage(PREFIX).write(NAME, json.toString());
        } catch (Exception e) {
            throw new IllegalStateException("The client's store cannot be written", e);
        }
    }

    /** The committed registrations of an app, of one user (any user when username is null), of one AAID (any when null). */
    List<Registration> committed(String appId, String username, String aaid) {
        List<Registration> found = new ArrayList<>();
        for (Registration registration : registrations) {
            if (!registration.pending && registration.appId.equals(appId)
                    && (username == null || registration.username.equals(username))
                    && (aaid == null || registration.aaid.equals(aaid))) {
                found.add(registration);
            }
        }
        return found;
    }

    Registration byKeyId(String keyId) {
        for (Registration registration : registrations) {
            if (registration.keyId.equals(keyId)) {
                return registration;
            }
        }
        return null;
    }

    boolean hasRegistrations(String aaid) {
        for (Registration registration : registrations) {
            if (registration.aaid.equals(aaid)) {
                return true;
            }
        }
        return false;
    }
}
