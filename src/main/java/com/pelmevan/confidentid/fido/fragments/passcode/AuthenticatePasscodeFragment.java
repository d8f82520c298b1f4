/*
 * Builds the passcode verification screen from its pin layout and hands each entered passcode to
 * the controller's verify call, whose outcome the default capture listener reports. Entry, the
 * dots and entering automatically on the fourth digit all come from the pin pad bound here.
 */
package com.pelmevan.confidentid.fido.fragments.passcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.databinding.CustomDaonAuthenticatePinBinding;

/**
 * Passcode verification: each passcode entered is checked; a wrong one is shown and the user tries again until
 * the authenticator locks.
 */
public class AuthenticatePasscodeFragment extends BasePasscodeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomDaonAuthenticatePinBinding binding = CustomDaonAuthenticatePinBinding.inflate(inflater, container, false);
        bindPinPad(binding.keyboardTable, binding.pinLayout, binding.pinInfo);
        // Must come after bindPinPad, which is what sets info.
        info.setText(R.string.passcode_enter);
        return binding.getRoot();
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.passcode_verified;
    }

    @Override
    protected void onSecretEntered(char[] secret) {
        // enter() zero-fills secret as soon as this returns.
        getController().verify(secret, new DefaultCaptureCompleteListener());
    }
}
