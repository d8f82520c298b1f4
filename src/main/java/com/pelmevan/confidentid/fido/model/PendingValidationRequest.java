package com.pelmevan.confidentid.fido.model;

/**
 * A question whether a push transaction is still pending.
 */
public class PendingValidationRequest {
    private String trans_instanceId;

    public void setTrans_instanceId(String trans_instanceId) {
        this.trans_instanceId = trans_instanceId;
    }
}
