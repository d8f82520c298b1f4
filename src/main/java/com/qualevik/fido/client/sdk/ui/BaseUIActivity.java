package com.qualevik.fido.client.sdk.ui;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.qualevik.fido.client.sdk.core.impl.ClientComponents;

/**
 * The base of the SDK's screens: they may not be captured (screenshots, recents) unless the configuration given to
 * initialise allows it ("com.qualevik.sdk.screencapture.enabled").
 */
public class BaseUIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientComponents components = ClientComponents.getInstance();
        if (components == null || !components.isScreenCaptureEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
