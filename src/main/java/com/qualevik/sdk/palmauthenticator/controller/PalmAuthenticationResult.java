/*
 * Event payload pairing an authentication score with its match flag; both are fixed at
 * construction and only read afterwards.
 */
package com.qualevik.sdk.palmauthenticator.controller;

public class PalmAuthenticationResult implements PalmEventData {

    private final float score;
    private final boolean match;

    public PalmAuthenticationResult(float score, boolean match) {
        this.score = score;
        this.match = match;
    }

    public float getScore() {
        return score;
    }

    public boolean isMatch() {
        return match;
    }
}
