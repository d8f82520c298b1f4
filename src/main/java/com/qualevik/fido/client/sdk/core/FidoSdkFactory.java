/*
 * Keeps one FidoSdk for the application context. It makes a new one on the first call, or when the
 * passed context's application context differs from the cached one; synchronized so concurrent
 * callers share one instance.
 */
package com.qualevik.fido.client.sdk.core;

import android.content.Context;

import com.qualevik.fido.client.sdk.core.impl.FidoSdk;

/**
 * Gives the one FIDO client of the application.
 */
public class FidoSdkFactory {

    private static FidoSdk sdk;

    public static synchronized IFidoSdk getFidoSdk(Context context) {
        Context application = context.getApplicationContext();
        if (sdk == null || sdk.getContext() != application) {
            sdk = new FidoSdk(application);
        }
        return sdk;
    }
}
