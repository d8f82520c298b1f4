package com.qualevik.sdk.authenticator.capture.ados;

import android.content.Context;

import com.qualevik.sdk.authenticator.R;

/**
 * Messages for the server's authentication status codes: 1003 the secret does not match, 1004 the server's own
 * proof does not match, any other a refusal with its code.
 */
public class ServerAuthenticationErrorMapper implements IServerAuthenticationErrorMapper {

    private static final ServerAuthenticationErrorMapper INSTANCE = new ServerAuthenticationErrorMapper();

    public static IServerAuthenticationErrorMapper getInstance() {
        return INSTANCE;
    }

    @Override
    public String getErrorString(Context context, int code) {
        switch (code) {
            case 1003:
                return context.getString(R.string.ados_error_not_matched);
            case 1004:
                return context.getString(R.string.ados_error_mutual_authentication);
            default:
                return context.getString(R.string.ados_error_refused, code);
        }
    }
}
