package com.qualevik.fido.client.sdk.core.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;

import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.util.DataStoreHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * What the client's parts share: the application context, the configuration and capture-screen factory of the
 * last initialise, the embedded authenticators that initialised, the one DataStore of the SDK (which the
 * authenticators read through their DataStoreHelper too), the captures under way and the main thread.
 */
public class ClientComponents {

    private static ClientComponents instance;

    private final Context context;
    private final DataStore<Preferences> dataStore;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, EmbeddedAuthenticator> authenticators = new LinkedHashMap<>();
    private final Map<String, CaptureSession> captures = new HashMap<>();
    private Bundle configuration = new Bundle();
    private CaptureFragmentFactory captureFragmentFactory;
    private boolean initialised;

    ClientComponents(Context context) {
        this.context = context;
        File file = new File(context.getFilesDir(), "datastore/fido_client.preferences_pb");
        dataStore = PreferenceDataStoreFactory.INSTANCE.create(null, Collections.emptyList(),
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null))),
                () -> file);
        DataStoreHelper.preferenceDataStore = dataStore;
        instance = this;
    }

    /** The components of the application's client. */
    public static ClientComponents getInstance() {
        return instance;
    }

    public DataStore<Preferences> getDataStore() {
        return dataStore;
    }

    Context getContext() {
        return context;
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    synchronized void setInitialised(Bundle configuration, CaptureFragmentFactory factory,
                                     List<EmbeddedAuthenticator> available) {
        this.configuration = configuration;
        this.captureFragmentFactory = factory;
        authenticators.clear();
        for (EmbeddedAuthenticator authenticator : available) {
            authenticators.put(authenticator.getAaid(), authenticator);
        }
        initialised = true;
    }

    synchronized boolean isInitialised() {
        return initialised;
    }

    Bundle getConfiguration() {
        return configuration;
    }

    /** Whether the configuration lets the SDK's screens be captured. */
    public boolean isScreenCaptureEnabled() {
        return "true".equals(configuration.getString("com.qualevik.sdk.screencapture.enabled"));
    }

    CaptureFragmentFactory getCaptureFragmentFactory() {
        return captureFragmentFactory;
    }

    synchronized List<EmbeddedAuthenticator> getAuthenticators() {
        return new ArrayList<>(authenticators.values());
    }

    synchronized EmbeddedAuthenticator getAuthenticator(String aaid) {
        return authenticators.get(aaid);
    }

    /** How the app sees one of the authenticators that initialised (its AAID alone for any other). */
    public synchronized com.qualevik.fido.client.sdk.model.Authenticator describe(String aaid) {
        EmbeddedAuthenticator authenticator = authenticators.get(aaid);
        return authenticator != null ? authenticator.toModel()
                : new com.qualevik.fido.client.sdk.model.Authenticator(aaid, aaid, null, null);
    }

    synchronized void addCapture(CaptureSession capture) {
        captures.put(capture.getId(), capture);
    }

    synchronized void removeCapture(CaptureSession capture) {
        captures.remove(capture.getId());
    }

    /** The capture the capture host was started for. */
    public synchronized CaptureSession getCapture(String id) {
        return captures.get(id);
    }
}
