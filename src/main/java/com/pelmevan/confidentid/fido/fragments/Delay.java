package com.pelmevan.confidentid.fido.fragments;

/**
 * How long (ms) a capture screen stays after the capture ends, so that its last message can be read.
 */
public final class Delay {

    public static final int SHORT = 1000;

    private Delay() {
    }
}
