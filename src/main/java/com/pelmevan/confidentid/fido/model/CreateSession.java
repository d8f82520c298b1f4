/*
 * Carries sign-in credentials; it has only setters, so nothing in the class exposes the password
 * once it is set.
 */
package com.pelmevan.confidentid.fido.model;

/**
 * A sign-in.
 */
public class CreateSession {
    private String email;
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
