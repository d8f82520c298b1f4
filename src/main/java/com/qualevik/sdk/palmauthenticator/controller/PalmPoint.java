/*
 * Float coordinate pair for one detected palm point, stored exactly as given.
 */
package com.qualevik.sdk.palmauthenticator.controller;

public class PalmPoint {
    private final float x;
    private final float y;

    public PalmPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
