package com.qualevik.sdk.ados.voiceauthenticator.model;

/**
 * The voice samples sent to the server for a server-side check: their format ("wav" or "ogg") and each sample in
 * base64.
 */
public class VoiceData {

    public String formatID;
    public String[] samples;
}
