package com.pelmevan.confidentid.fido;

import android.app.Activity;

import com.qualevik.fido.client.sdk.ui.AuthenticatorChooser;

/**
 * The app's authenticator chooser: the SDK's chooser screen, shown on the app's layouts
 * (activity_choose_authenticator, item_authenticator_set).
 */
public class CidCustomAuthenticatorChooser extends AuthenticatorChooser {

    public CidCustomAuthenticatorChooser(Activity activity, int requestCode) {
        super(activity, requestCode);
    }
}
