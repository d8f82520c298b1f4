/*
 * Pairs an event type with an optional payload; the one-argument constructor leaves the payload
 * null, so listeners should check getData before casting it to a payload class.
 */
package com.qualevik.sdk.palmauthenticator.controller;

public class PalmEvent {
    private final Type type;
    private final PalmEventData data;

    public PalmEvent(Type type) {
        this.type = type;
        this.data = null;
    }

    public PalmEventData getData() {
        return data;
    }

    public Type getType() {
        return type;
    }

    public PalmEvent(Type type, PalmEventData data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Kinds of palm event; which payload class goes with which kind is not enforced by the
     * constructors.
     */
    public enum Type {
        ON_PALM_NOT_DETECTED,
        ON_PALM_DETECTED,
        ON_AUTHENTICATION_COMPLETED,
        ON_PALM_SAVED,
        ON_PALM_EXPECTED_RIGHT_GOT_LEFT,
        ON_PALM_EXPECTED_LEFT_GOT_RIGHT,
        ON_LIVENESS_STARTED,
        ON_LIVENESS_CHECK_RESULT,
        ON_LIVENESS_FINISHED,
        ON_LIVENESS_TIMEOUT,
        ON_TIMEOUT,
        ON_ERROR,
    }
}
