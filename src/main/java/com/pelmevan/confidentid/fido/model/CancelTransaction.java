package com.pelmevan.confidentid.fido.model;

/**
 * A transaction the user cancelled, or reported as fraud.
 */
public class CancelTransaction {
    private String id;
    private boolean fraud;

    public void setId(String id) {
        this.id = id;
    }

    public void setFraud(boolean fraud) {
        this.fraud = fraud;
    }
}
