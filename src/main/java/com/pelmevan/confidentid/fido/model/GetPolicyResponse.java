/*
 * Holds the PolicyInfo of a policy reply, read through its only getter.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * A registration policy.
 */
public class GetPolicyResponse {
    private PolicyInfo policyInfo;

    public PolicyInfo getPolicyInfo() {
        return policyInfo;
    }
}
