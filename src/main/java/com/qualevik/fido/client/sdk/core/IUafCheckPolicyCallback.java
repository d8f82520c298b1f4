/*
 * Told that a policy check passed, or that it failed, with an error code and message.
 */
package com.qualevik.fido.client.sdk.core;

public interface IUafCheckPolicyCallback {

    void onUafCheckPolicyComplete();

    void onUafCheckPolicyFailed(int errorCode, String errorMessage);
}
