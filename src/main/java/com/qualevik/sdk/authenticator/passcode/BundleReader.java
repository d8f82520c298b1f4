package com.qualevik.sdk.authenticator.passcode;

import android.os.Bundle;

import com.qualevik.sdk.authenticator.util.BundleUtils;

/**
 * Reads the SRP-6a values the server sent with the request.
 */
public class BundleReader {

    /** A required value; a missing one is an error of the request. */
    public static String getString(String key, Bundle bundle) {
        String value = BundleUtils.getString(bundle, key, null);
        if (value == null) {
            throw new IllegalArgumentException("The request has no SRP value " + key);
        }
        return value;
    }

    /** The Java name of a hash algorithm as the server names it ("SHA256" or "SHA-256" gives "SHA-256"). */
    public static String toHashAlgorithm(String name) {
        String upper = name.toUpperCase(java.util.Locale.ROOT);
        return upper.startsWith("SHA") && !upper.contains("-") ? "SHA-" + upper.substring(3) : upper;
    }
}
