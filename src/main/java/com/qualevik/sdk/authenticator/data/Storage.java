/*
 * Reads and writes string values under keys made of the storage's prefix and the given name, so
 * storages with different prefixes share one DataStore without clashing. Reads go through
 * DataStoreHelper; writes and removals run a blocking edit of the shared DataStore. Every call
 * fails with IllegalStateException until that shared DataStore has been opened.
 */
package com.qualevik.sdk.authenticator.data;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import com.qualevik.sdk.authenticator.util.DataStoreHelper;
import com.qualevik.sdk.crypto.SecureStorage;

import java.util.function.Consumer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Named values kept in the SDK's one DataStore (opened by the FIDO client and shared through
 * {@link DataStoreHelper#preferenceDataStore}), each storage under a prefix of its own.
 */
public class Storage {

    private final String prefix;

    public Storage(String prefix) {
        this.prefix = prefix;
    }

    public String read(String name) throws Exception {
        checkOpen();
        return new DataStoreHelper().getString(prefix + name);
    }

    public boolean exists(String name) throws Exception {
        return read(name) != null;
    }

    public void write(String name, String value) throws Exception {
        update(preferences -> preferences.set(PreferencesKeys.stringKey(prefix + name), value));
    }

    public void remove(String name) throws Exception {
        update(preferences -> preferences.remove(PreferencesKeys.stringKey(prefix + name)));
    }

    public SecureStorage getSecureStorage() {
        return new SecureStorage(this);
    }

    /** The time (ms) a user has to confirm a transaction shown by the given authenticator, where one was set. */
    public int getSignTimeout(String authenticatorId) throws Exception {
        // With prefix "default." and ID "fp1" the key is "default.signTimeout.fp1". A missing
        // value throws, and a non-numeric one throws NumberFormatException.
        String timeout = read("signTimeout." + authenticatorId);
        if (timeout == null) {
            throw new IllegalStateException("No sign timeout is set for " + authenticatorId);
        }
        return Integer.parseInt(timeout);
    }

    private static void checkOpen() {
        if (DataStoreHelper.preferenceDataStore == null) {
            throw new IllegalStateException("The SDK's store is not open");
        }
    }

    private static void update(Consumer<MutablePreferences> change) throws InterruptedException {
        checkOpen();
        // runBlocking holds the calling thread until updateData has applied the change, so a read
        // made after write or remove returns sees that change.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                DataStoreHelper.preferenceDataStore.updateData((Preferences preferences, Object c) -> {
                    // The change is made on a mutable copy, which updateData then stores in place
                    // of the old preferences.
                    MutablePreferences changed = preferences.toMutablePreferences();
                    change.accept(changed);
                    return changed;
                }, continuation));
    }
}
