/*
 * Reuses passcode enrolment with the pattern grid: the pattern is drawn twice, the two digit
 * strings must be equal, and the overridden message ids give the pattern wording at each step.
 */
package com.pelmevan.confidentid.fido.fragments.pattern;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.fragments.passcode.RegisterPasscodeFragment;

/**
 * Pattern enrolment: as a passcode's, with the pattern grid.
 */
public class RegisterPatternFragment extends RegisterPasscodeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = PatternPad.inflate(inflater, container, this);
        // Set here because bindPinPad, which sets info for the pin layout, is never called, and
        // the choose message needs it.
        info = PatternPad.info(root);
        info.setText(getChooseMessageId());
        return root;
    }

    @Override
    protected int getChooseMessageId() {
        return R.string.pattern_choose;
    }

    @Override
    protected int getConfirmMessageId() {
        return R.string.pattern_confirm;
    }

    @Override
    protected int getMismatchMessageId() {
        return R.string.pattern_mismatch;
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.pattern_enrolled;
    }
}
