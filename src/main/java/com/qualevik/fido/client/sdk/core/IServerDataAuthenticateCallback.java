package com.qualevik.fido.client.sdk.core;

/**
 * Where the app hands back the server's answer to data an authenticator sent it.
 */
public interface IServerDataAuthenticateCallback {

    void onServerAuthenticateComplete(String serverResponse, short fidoResponseCode);
}
