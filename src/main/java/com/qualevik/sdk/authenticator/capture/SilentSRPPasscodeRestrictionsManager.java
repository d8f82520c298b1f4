package com.qualevik.sdk.authenticator.capture;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.util.BundleUtils;

/**
 * The rules of a passcode enrolled silently for the server's SRP check: digits only, at least the minimum length
 * the request gives ("minimum.length", 4 by default).
 */
public class SilentSRPPasscodeRestrictionsManager implements IPasscodeRestrictionsManager {

    private final Bundle requestParams;
    private final Context context;

    public SilentSRPPasscodeRestrictionsManager(Bundle requestParams, Context context) {
        this.requestParams = requestParams;
        this.context = context;
    }

    @Override
    public PasscodeValidationError validatePasscode(String passcode) {
        int minimum = BundleUtils.getInt(requestParams, "minimum.length", 4);
        if (passcode.length() < minimum) {
            String message = context.getString(R.string.passcode_restriction_length, minimum);
            return () -> message;
        }
        if (!passcode.matches("[0-9]+")) {
            String message = context.getString(R.string.passcode_restriction_digits);
            return () -> message;
        }
        return null;
    }
}
