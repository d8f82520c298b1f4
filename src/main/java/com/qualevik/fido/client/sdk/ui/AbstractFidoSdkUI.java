package com.qualevik.fido.client.sdk.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * A piece of the SDK's UI that runs as a screen started for a result from the app's activity; the activity hands
 * its results on through {@link #processActivityResult}.
 */
public abstract class AbstractFidoSdkUI {

    private final Activity activity;
    private final int requestCode;

    protected AbstractFidoSdkUI(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public boolean isInitialised() {
        return activity != null;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public abstract void processActivityResult(int requestCode, int resultCode, Intent data);
}
