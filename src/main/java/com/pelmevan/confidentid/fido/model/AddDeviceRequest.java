package com.pelmevan.confidentid.fido.model;

/**
 * A device code shown on another device, to add this device to its account.
 */
public class AddDeviceRequest {
    private String deviceToken;

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
