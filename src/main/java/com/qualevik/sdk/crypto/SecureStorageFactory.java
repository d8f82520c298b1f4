package com.qualevik.sdk.crypto;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.data.StorageUtils;

public class SecureStorageFactory {

    /** The key store for the requested algorithm; only EC keys are made. */
    public static SecureKeyStore getKeyStoreInstance(Context context, Bundle parameters) {
        String algorithm = parameters.getString("key.property.algorithm", "EC");
        if (!"EC".equals(algorithm)) {
            throw new IllegalArgumentException("Unsupported key algorithm " + algorithm);
        }
        return new SecureKeyStore(StorageUtils.getDefaultStorage(context));
    }
}
