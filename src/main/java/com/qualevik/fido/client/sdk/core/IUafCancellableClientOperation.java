package com.qualevik.fido.client.sdk.core;

/**
 * A registration or authentication under way. Cancelling closes the SDK's screens and ends the operation with
 * {@link Error#USER_CANCELLED}.
 */
public interface IUafCancellableClientOperation {

    void cancelAuthenticationUI();
}
