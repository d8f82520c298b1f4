/*
 * Payload naming which palm side was saved, fixed at construction.
 */
package com.qualevik.sdk.palmauthenticator.controller;

public class PalmSavedResult implements PalmEventData {

    private final PalmSide savedSide;

    public PalmSavedResult(PalmSide savedSide) {
        this.savedSide = savedSide;
    }

    public PalmSide getSavedSide() {
        return savedSide;
    }

}
