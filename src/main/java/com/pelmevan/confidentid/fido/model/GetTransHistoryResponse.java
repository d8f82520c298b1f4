/*
 * Holds the user's transaction history records; the setter stores the list it is given, and the
 * getter returns that same list.
 */
package com.pelmevan.confidentid.fido.model;

import java.util.List;

/**
 * The user's transactions.
 */
public class GetTransHistoryResponse {
    private List<TransHistRecord> transHistory;

    public List<TransHistRecord> getTransHistory() {
        return transHistory;
    }

    public void setTransHistory(List<TransHistRecord> transHistory) {
        this.transHistory = transHistory;
    }
}
