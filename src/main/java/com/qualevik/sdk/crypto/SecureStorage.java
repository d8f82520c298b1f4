package com.qualevik.sdk.crypto;

import android.util.Base64;

import com.qualevik.sdk.authenticator.data.Storage;

/**
 * Binary data an authenticator keeps beside its enrolment data (software protection: the SDK's store).
 */
public class SecureStorage {

    private final Storage storage;

    public SecureStorage(Storage storage) {
        this.storage = storage;
    }

    public void write(String name, byte[] data) throws Exception {
        storage.write("secure." + name, Base64.encodeToString(data, Base64.NO_WRAP));
    }
}
