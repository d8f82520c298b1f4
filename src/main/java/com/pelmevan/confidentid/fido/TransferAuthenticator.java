/*
 * Mutable holder pairing an authenticator's AAID with whether it is registered.
 */
package com.pelmevan.confidentid.fido;

public class TransferAuthenticator {
    public boolean isRegistered;
    public String aaid;
}
