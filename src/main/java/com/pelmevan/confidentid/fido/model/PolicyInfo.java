package com.pelmevan.confidentid.fido.model;

/**
 * A UAF policy, as JSON text.
 */
public class PolicyInfo {
    private String policy;

    public String getPolicy() {
        return policy;
    }
}
