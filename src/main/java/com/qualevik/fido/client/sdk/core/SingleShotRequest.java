package com.qualevik.fido.client.sdk.core;

/**
 * A UAF Auth request made on the device. Its text, fixed when it is made, is the request message.
 */
public class SingleShotRequest {

    private final String message;

    SingleShotRequest(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
