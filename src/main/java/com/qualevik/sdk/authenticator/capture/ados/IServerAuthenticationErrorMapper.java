package com.qualevik.sdk.authenticator.capture.ados;

import android.content.Context;

/**
 * The message for a status code the server gives when it refuses captured data.
 */
public interface IServerAuthenticationErrorMapper {

    String getErrorString(Context context, int code);
}
