package com.qualevik.sdk.authenticator;

import android.graphics.Bitmap;

/**
 * An authenticator embedded in the SDK: what it is, the factor it checks and how it keeps its data.
 */
public interface Authenticator {

    enum Factor {
        PASSCODE, PATTERN, FINGERPRINT, FACE, HAND, VOICE
    }

    enum Protection {
        SOFTWARE
    }

    enum Lock {
        UNLOCKED, PERMANENT
    }

    /** STANDARD authenticators verify on the device; ADOS ones hand the captured data to the server. */
    enum Type {
        STANDARD, ADOS
    }

    String getID();

    String getName();

    String getDescription();

    int getVersionCode();

    String getVersionName();

    Factor getFactor();

    boolean isSupported();

    Bitmap getIcon();

    Protection getProtection();

    /** Results of an authenticator that works without a capture screen. */
    interface AuthenticatorCallback {
        void onRegisterComplete(Authenticator authenticator, String keyAlias);

        void onAuthenticateComplete(Authenticator authenticator, String[] authenticationIds);

        void onFailed(Authenticator authenticator, int code, String message);
    }

    interface TerminateCallback {
        void onTerminateComplete();
    }
}
