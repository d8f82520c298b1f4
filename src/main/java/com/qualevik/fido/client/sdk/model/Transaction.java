package com.qualevik.fido.client.sdk.model;

/**
 * A transaction to confirm, as a UAF request carries it: its content type and its base64url content.
 */
public class Transaction {

    private String contentType;
    private String content;

    public Transaction(String contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
