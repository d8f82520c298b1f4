/*
 * Reads and writes strings in one app-private preferences file. Writes use apply, so they reach
 * memory at once and disk later.
 */
package com.qualevik.sdk.authenticator.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The authenticators' small settings and counters, in one private preferences file.
 */
public class SharedPreference {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.qualevik.sdk.authenticator", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Null when the key is absent, which the attempt counter reads as zero.
        return preferences(context).getString(key, null);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
