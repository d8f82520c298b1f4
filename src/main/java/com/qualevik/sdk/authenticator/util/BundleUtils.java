/*
 * Reads bundle values as strings or integers, falling back to a default when the bundle or the key
 * is missing.
 */
package com.qualevik.sdk.authenticator.util;

import android.os.Bundle;

/**
 * Reads configuration and extension bundles, whose values are mostly strings ("true", "3000").
 */
public class BundleUtils {

    public static String getString(Bundle bundle, String key, String defaultValue) {
        Object value = bundle == null ? null : bundle.get(key);
        // Non-string values are turned into text, so an Integer 3000 gives "3000".
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        String value = getString(bundle, key, null);
        try {
            // Surrounding spaces are trimmed, so " 3000 " gives 3000, while "3s" gives the
            // default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
