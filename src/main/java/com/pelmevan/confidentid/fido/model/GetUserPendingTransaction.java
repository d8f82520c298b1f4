package com.pelmevan.confidentid.fido.model;

/**
 * A request for the push transactions waiting for a user.
 */
public class GetUserPendingTransaction {
}
