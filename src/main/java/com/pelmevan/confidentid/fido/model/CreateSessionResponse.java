/*
 * Read-only sign-in result: it has only getters, so any field the answer leaves out stays null.
 */
package com.pelmevan.confidentid.fido.model;

import java.util.Date;

/**
 * A signed-in session: its ID (sent as Session-Id) and the user.
 */
public class CreateSessionResponse {
    private String id;
    private String email;
    private String firstName;
    private String lastName;
    private String cidProfile;
    private String cidUid;
    /**
     * A Date object that is null when never set, so callers must check it before formatting it.
     */
    private Date lastLoggedIn;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCidProfile() {
        return cidProfile;
    }

    public String getCidUid() {
        return cidUid;
    }

    public Date getLastLoggedIn() {
        return lastLoggedIn;
    }
}
