/*
 * Runs two-step passcode enrolment: the first entry is kept as chosen, the second is compared with
 * it, and only a match is passed to the controller's enrol call. The choose, confirm and mismatch
 * message ids are hooks that a subclass overrides to reuse the same flow with other wording.
 */
package com.pelmevan.confidentid.fido.fragments.passcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.databinding.CustomDaonRegisterPinBinding;

import java.util.Arrays;

/**
 * Passcode enrolment: the user chooses a passcode and enters it again; a confirmation that differs starts over,
 * a matching one is enrolled (the controller refuses one that is too short).
 */
public class RegisterPasscodeFragment extends BasePasscodeFragment {

    /**
     * The first entry awaiting confirmation; null means the next entry is a new choice.
     */
    private char[] chosen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomDaonRegisterPinBinding binding = CustomDaonRegisterPinBinding.inflate(inflater, container, false);
        bindPinPad(binding.keyboardTable, binding.pinLayout, binding.pinInfo);
        info.setText(getChooseMessageId());
        return binding.getRoot();
    }

    protected int getChooseMessageId() {
        return R.string.passcode_choose;
    }

    protected int getConfirmMessageId() {
        return R.string.passcode_confirm;
    }

    protected int getMismatchMessageId() {
        return R.string.passcode_mismatch;
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.passcode_enrolled;
    }

    @Override
    protected void onSecretEntered(char[] secret) {
        if (chosen == null) {
            // Cloned because enter() zero-fills secret once this returns.
            chosen = secret.clone();
            info.setText(getConfirmMessageId());
            return;
        }
        boolean same = Arrays.equals(chosen, secret);
        Arrays.fill(chosen, (char) 0);
        // Either way the next entry starts a new choice: 1234 then 1243 shows the mismatch
        // message, and the entry after that is taken as a fresh first choice.
        chosen = null;
        if (same) {
            getController().enrol(secret, new DefaultCaptureCompleteListener());
        } else {
            info.setText(getMismatchMessageId());
        }
    }

    @Override
    protected void onRecapture() {
        chosen = null;
    }
}
