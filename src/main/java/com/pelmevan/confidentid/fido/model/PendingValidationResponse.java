package com.pelmevan.confidentid.fido.model;

/**
 * Whether a push transaction is still pending ("Valid").
 */
public class PendingValidationResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
