package com.pelmevan.confidentid.fido.model;

/**
 * The relying party's FIDO app ID.
 */
public class FidoAppIdInfo {
    private String appId;

    public String getAppId() {
        return appId;
    }
}
