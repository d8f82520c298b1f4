/*
 * Holds the details of a new account; it has only setters, so the app fills it and no code in this
 * class reads it back.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * A new account.
 */
public class CreateAccount {
    private String email;
    private String firstName;
    private String lastName;
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
