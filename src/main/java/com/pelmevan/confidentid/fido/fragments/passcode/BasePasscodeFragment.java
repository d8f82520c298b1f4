package com.pelmevan.confidentid.fido.fragments.passcode;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.databinding.PinLayoutBinding;
import com.pelmevan.confidentid.fido.databinding.PinPadBinding;
import com.pelmevan.confidentid.fido.fragments.BaseCaptureFragment;
import com.pelmevan.confidentid.fido.fragments.Delay;
import com.qualevik.sdk.passcodeauthenticator.controller.PasscodeControllerProtocol;

import java.util.Arrays;

/**
 * Passcode entry on the pin pad: a digit key adds a digit (one dot lights per digit), the delete key removes the
 * last, OK enters what was typed, and the last dot enters it too. The screen's messages show in its info line.
 */
public abstract class BasePasscodeFragment extends BaseCaptureFragment {

    private char[] entry = new char[0];
    private ImageView[] dots = new ImageView[0];
    protected TextView info;

    /** What the user entered; the screen clears its copy afterwards. */
    protected abstract void onSecretEntered(char[] secret);

    protected void bindPinPad(PinPadBinding pad, PinLayoutBinding pinLayout, TextView info) {
        this.info = info;
        Button[] keys = {pad.key0, pad.key1, pad.key2, pad.key3, pad.key4, pad.key5, pad.key6, pad.key7, pad.key8,
                pad.key9};
        for (int digit = 0; digit < keys.length; digit++) {
            final char typed = (char) ('0' + digit);
            keys[digit].setOnClickListener(view -> type(typed));
        }
        pad.keyX.setOnClickListener(view -> deleteLast());
        pad.keyEmpty.setOnClickListener(view -> enter());
        dots = new ImageView[]{pinLayout.pinDigit1, pinLayout.pinDigit2, pinLayout.pinDigit3, pinLayout.pinDigit4};
        showEntry();
    }

    public void type(char character) {
        entry = Arrays.copyOf(entry, entry.length + 1);
        entry[entry.length - 1] = character;
        showEntry();
        if (dots.length > 0 && entry.length == dots.length) {
            enter();
        }
    }

    protected void deleteLast() {
        if (entry.length > 0) {
            entry[entry.length - 1] = 0;
            entry = Arrays.copyOf(entry, entry.length - 1);
            showEntry();
        }
    }

    public void clearEntry() {
        Arrays.fill(entry, (char) 0);
        entry = new char[0];
        showEntry();
    }

    public void enter() {
        char[] secret = entry;
        entry = new char[0];
        showEntry();
        onSecretEntered(secret);
        Arrays.fill(secret, (char) 0);
    }

    /** Shows how much has been typed. */
    protected void showEntry() {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setAlpha(i < entry.length ? 1f : 0.25f);
        }
    }

    @Override
    public PasscodeControllerProtocol getController() {
        return (PasscodeControllerProtocol) super.getController();
    }

    @Override
    protected void start() {
        setParentActivityTerminationDelay(Delay.SHORT);
    }

    @Override
    protected void stop() {
        // Nothing runs in the background while a passcode is typed.
    }

    @Override
    protected void showMessage(String message, boolean longDuration) {
        info.setText(message);
    }
}
