package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's quadrilateral (the vendor palm engine cannot be had): the corners a, b, c, d of a
 * found palm in frame pixels, clockwise from the top left.
 */
public class PalmQuad {
    public float ax, ay, bx, by, cx, cy, dx, dy;
}
