package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Transaction;

/**
 * Shows the user a transaction to confirm.
 */
public interface IDisplayTransaction {

    void displayTransaction(Transaction transaction, IDisplayTransactionCallback callback);
}
