/*
 * One entry of the transaction history: a description, the creation time as a java.util.Date and a
 * status, each readable only through its getter.
 */
package com.pelmevan.confidentid.fido.model;

import java.util.Date;

/**
 * One transaction of the history.
 */
public class TransHistRecord {
    private String description;
    private Date created;
    private String status;

    public String getDescription() {
        return description;
    }

    public Date getCreated() {
        return created;
    }

    public String getStatus() {
        return status;
    }
}
