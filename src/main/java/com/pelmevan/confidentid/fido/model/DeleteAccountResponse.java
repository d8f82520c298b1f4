package com.pelmevan.confidentid.fido.model;

/**
 * The answer to an account deletion.
 */
public class DeleteAccountResponse {
}
