/*
 * Callback run on the main thread when a recording's timeout expires.
 */
package com.qualevik.sdk.voiceauthenticator.record;

public interface AudioTimeoutListener
{
    void onTimeout();
}
