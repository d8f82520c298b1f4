package com.pelmevan.confidentid.fido.model;

import java.util.Date;

/**
 * An authenticator registered for the user, as the server lists it. Whether it is on this device is worked out by
 * the app (presentOnDevice), from the device correlation ID.
 */
public class AuthenticatorInfo {
    private String id;
    private String aaid;
    private String name;
    private String status;
    private Date created;
    private Date lastUsed;
    private String icon;
    private String deviceCorrelationId;
    private String fidoDeregistrationRequest;
    private transient boolean presentOnDevice;

    public String getId() {
        return id;
    }

    public String getAaid() {
        return aaid;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreated() {
        return created;
    }

    public Date getLastUsed() {
        return lastUsed;
    }

    public String getIcon() {
        return icon;
    }

    public String getDeviceCorrelationId() {
        return deviceCorrelationId;
    }

    public String getFidoDeregistrationRequest() {
        return fidoDeregistrationRequest;
    }

    public boolean isPresentOnDevice() {
        return presentOnDevice;
    }

    public void setPresentOnDevice(boolean presentOnDevice) {
        this.presentOnDevice = presentOnDevice;
    }
}
