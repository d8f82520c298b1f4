/*
 * Read-only: with no setters or constructor arguments, id and email stay null unless set from
 * outside the class.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * The account created.
 */
public class CreateAccountResponse {
    private String id;
    private String email;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
