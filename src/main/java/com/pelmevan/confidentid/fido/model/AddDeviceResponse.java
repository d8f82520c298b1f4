package com.pelmevan.confidentid.fido.model;

/**
 * The answer to an added device.
 */
public class AddDeviceResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
