package com.qualevik.fido.client.sdk.core.impl;

import android.graphics.Bitmap;
import android.util.Base64;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;

import java.io.ByteArrayOutputStream;

/**
 * One of the authenticators this client carries, under its AAID (passcode, pattern, fingerprint, face, palm and
 * voice, each an {@link AbstractAuthenticator} found by its class name).
 */
final class EmbeddedAuthenticator {

    /** Embedded authenticators by AAID; one whose class is not in the app is not offered. */
    static final String[][] EMBEDDED = {
            {"D409#0302", "com.qualevik.sdk.passcodeauthenticator.authenticator.PasscodeAuthenticator"},
            {"D409#0502", "com.qualevik.sdk.patternauthenticator.authenticator.PatternAuthenticator"},
            {"D409#0102", "com.qualevik.sdk.fingerprintauthenticator.authenticator.FingerprintAuthenticator"},
            {"D409#0205", "com.qualevik.sdk.faceauthenticator.authenticator.FaceAuthenticator"},
            {"D409#0902", "com.qualevik.sdk.palmauthenticator.authenticator.PalmAuthenticator"},
            {"D409#0402", "com.qualevik.sdk.voiceauthenticator.authenticator.VoiceAuthenticator"},
    };

    /** The vendor part of this client's own AAIDs. */
    static final String VENDOR = "D409";

    private final String aaid;
    private final AbstractAuthenticator authenticator;
    private Authenticator model;

    EmbeddedAuthenticator(String aaid, AbstractAuthenticator authenticator) {
        this.aaid = aaid;
        this.authenticator = authenticator;
    }

    String getAaid() {
        return aaid;
    }

    AbstractAuthenticator getAuthenticator() {
        return authenticator;
    }

    /** How the app sees it: AAID, name, description and the icon as a PNG data URL. */
    synchronized Authenticator toModel() {
        if (model == null) {
            String icon = null;
            Bitmap bitmap = authenticator.getIcon();
            if (bitmap != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                icon = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
            }
            model = new Authenticator(aaid, authenticator.getName(), authenticator.getDescription(), icon);
        }
        return new Authenticator(aaid, model.getTitle(), model.getDescription(), model.getIcon());
    }
}
