package com.pelmevan.confidentid.fido.model;

/**
 * The answer to a cancelled transaction.
 */
public class CancelTransactionResponse {
}
