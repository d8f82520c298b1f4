/*
 * Payload holding four detected palm points; the constructor's first through fourth arguments come
 * back from getA through getD in that order.
 */
package com.qualevik.sdk.palmauthenticator.controller;

public class PalmDetectedPoints implements PalmEventData {
    private final PalmPoint first;
    private final PalmPoint second;
    private final PalmPoint third;
    private final PalmPoint fourth;

    public PalmDetectedPoints(PalmPoint first, PalmPoint second, PalmPoint third, PalmPoint fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public PalmPoint getA() {
        return first;
    }

    public PalmPoint getB() {
        return second;
    }

    public PalmPoint getC() {
        return third;
    }

    public PalmPoint getD() {
        return fourth;
    }
}
