/*
 * A passcode authenticator with its own ID, name, factor and icon. It inherits the enrolment
 * check, the encrypted file list and the data removal, and because these look up storage by
 * getID(), the pattern's secret is kept apart from a passcode's.
 */
package com.qualevik.sdk.patternauthenticator.authenticator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.passcodeauthenticator.authenticator.PasscodeAuthenticator;
import com.qualevik.sdk.patternauthenticator.R;
import com.qualevik.sdk.patternauthenticator.controller.impl.PatternCaptureController;

/**
 * Pattern authenticator: the user proves knowledge of a pattern of dots enrolled on this device.
 */
public class PatternAuthenticator extends PasscodeAuthenticator {

    @Override
    public String getID() {
        return "8a3e5d21-6f4b-4e97-b0c3-7e1a9d2f0502";
    }

    @Override
    public String getName() {
        return "Pattern";
    }

    @Override
    public String getDescription() {
        return "Pattern Authenticator";
    }

    @Override
    public Authenticator.Factor getFactor() {
        return Authenticator.Factor.PATTERN;
    }

    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_authenticator_pattern);
    }

    @Override
    protected Class<?> getDefaultController() {
        // Always the pattern controller, whatever the configuration says, so the SRP path is never
        // chosen here.
        return PatternCaptureController.class;
    }
}
