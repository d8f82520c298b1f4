package com.qualevik.fido.client.sdk.model;

/**
 * An authenticator as the client shows it to the app: its AAID, title, description and icon (a PNG data URL).
 */
public class Authenticator {

    private final String aaid;
    private String title;
    private final String description;
    private final String icon;

    public Authenticator(String aaid, String title, String description, String icon) {
        this.aaid = aaid;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getAaid() {
        return aaid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
