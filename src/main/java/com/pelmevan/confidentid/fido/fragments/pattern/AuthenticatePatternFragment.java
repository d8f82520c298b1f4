/*
 * Reuses passcode verification with the pattern grid, whose dots type their digits into the
 * inherited entry for the same verify call; touching dots 1, 5 and 9 gives "159".
 */
package com.pelmevan.confidentid.fido.fragments.pattern;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.fragments.passcode.AuthenticatePasscodeFragment;

/**
 * Pattern verification: as a passcode's, with the pattern grid.
 */
public class AuthenticatePatternFragment extends AuthenticatePasscodeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No pin pad is bound, so the dots array stays empty and type() never enters on its own;
        // only Done enters the pattern.
        View root = PatternPad.inflate(inflater, container, this);
        info = PatternPad.info(root);
        info.setText(R.string.pattern_enter);
        return root;
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.pattern_verified;
    }
}
