/*
 * Builds the bundle of string settings handed to the SDK. Fixed switches are set on every call,
 * two values come from the native library loaded when the class is first used, and several
 * optional keys are added only when the matching user preference is on.
 */
package com.pelmevan.confidentid.fido;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Ntvfuncs {

    static {
        // Loaded in a static block so the native methods are bound before any instance can call
        // them.
        System.loadLibrary("cverlib");
    }



    /**
     * Both native methods return strings that go straight into the bundle.
     */
    private native String cinit();
    private native String sfn();

    Bundle sdkParm(Context context, String sbx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Bundle bundle = new Bundle();
        bundle.putString("com.qualevik.sdk.log", "true");
        bundle.putString("com.qualevik.sdk.location", "false");
        bundle.putString("com.qualevik.sdk.extendedErrorCodes", "true");
        bundle.putString("com.qualevik.face.recognition.timeout","30000");

        // License string comes from the native library
        bundle.putString("com.qualevik.sdk.license", cinit());
        bundle.putString("com.qualevik.face.liveness.enroll", "true");
        bundle.putString("com.qualevik.face.liveness.active.type", "blink");

        // Optional keys are put only when their preference is true; otherwise the key is absent
        // from the bundle.
        if (prefs.getBoolean("pref_screen_capture", false)) {
            bundle.putString("com.qualevik.sdk.screencapture.enabled", "true");
        }

        if (prefs.getBoolean("pref_silent_finger_reg", false)) {
            bundle.putString("com.qualevik.finger.silent", "true");
        }

        if (prefs.getBoolean("pref_srp_ados_passcode_enabled", false)) {
            bundle.putString("com.qualevik.sdk.passcode.ados.version", "2");
        }

        if (prefs.getBoolean("pref_ados_enabled", false)) {
            bundle.putString("com.qualevik.sdk.voice.ados", "true");
        }

        // Inverted check: this preference defaults to true, and only an explicit false adds the
        // key with the value "false".
        if (!prefs.getBoolean("pref_invalidate_finger_on_new_enrolment", true)) {
            bundle.putString("com.qualevik.finger.enrollment.invalidate", "false");
        }

        // The second native value, fetched again on every call.
        bundle.putString("com.qualevik.sdk.gcpApiKey", sfn());
        return bundle;
    }

}
