package com.pelmevan.confidentid.fido.model;

/**
 * The push transactions waiting for a user.
 */
public class GetPendingTransactionResponse {
}
