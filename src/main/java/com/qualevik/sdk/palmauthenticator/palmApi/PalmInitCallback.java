package com.qualevik.sdk.palmauthenticator.palmApi;

/**
 * The outcome of starting the palm engine: it is ready, or why it could not start.
 */
public interface PalmInitCallback {

    void onSuccess();

    void onFailure(Throwable throwable);
}
