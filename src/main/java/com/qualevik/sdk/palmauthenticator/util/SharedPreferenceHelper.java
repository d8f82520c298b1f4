/*
 * Keeps one boolean flag per user and palm side in a single private preferences file, under the
 * user name followed by a side suffix; the number of enrolled palms is the sum of the two flags.
 */
package com.qualevik.sdk.palmauthenticator.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which of a user's palms are enrolled, kept in the palm authenticator's preferences file.
 */
public class SharedPreferenceHelper {

    private static final String LEFT = ".palm.left.enabled";
    private static final String RIGHT = ".palm.right.enabled";

    /**
     * Every read and write opens the same file by name, so all users share it and are told apart
     * only by the key prefix.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.qualevik.sdk.palmauthenticator", Context.MODE_PRIVATE);
    }

    public static boolean isLeftPalmEnabled(Context context, String user) {
        // A key that was never written reads as false, so a user with no entries has no enrolled
        // palms.
        return preferences(context).getBoolean(user + LEFT, false);
    }

    public static boolean isRightPalmEnabled(Context context, String user) {
        return preferences(context).getBoolean(user + RIGHT, false);
    }

    public static void setLeftPalmEnabled(Context context, boolean enabled, String user) {
        preferences(context).edit().putBoolean(user + LEFT, enabled).apply();
    }

    public static void setRightPalmEnabled(Context context, boolean enabled, String user) {
        preferences(context).edit().putBoolean(user + RIGHT, enabled).apply();
    }

    /** How many of the user's palms are enrolled (0, 1 or 2). */
    public static int getNumberOfRegisteredPalms(Context context, String user) {
        return (isLeftPalmEnabled(context, user) ? 1 : 0) + (isRightPalmEnabled(context, user) ? 1 : 0);
    }
}
