package com.qualevik.sdk.authenticator;

import android.content.Context;
import android.os.Bundle;

/**
 * An authenticator that needs its own set-up before it can be offered (an engine to start, a licence to check). It
 * reports the outcome once through the callback.
 */
public interface DynamicAuthenticator {

    void initialize(Context context, Bundle config, CaptureFragmentFactory factory, InitializeCallback callback);

    interface InitializeCallback {
        void onAuthenticatorInitSuccess();

        void onAuthenticatorInitFailure(Throwable throwable);
    }
}
