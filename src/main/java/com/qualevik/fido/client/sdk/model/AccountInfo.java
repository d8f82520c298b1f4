package com.qualevik.fido.client.sdk.model;

/**
 * A user of an app that has keys in this client.
 */
public class AccountInfo {

    private final String username;

    public AccountInfo(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
