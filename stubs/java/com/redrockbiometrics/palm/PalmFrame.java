package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's camera frame (the vendor palm engine cannot be had): a width x height image of
 * bitsPerPixel-bit grey values, row by row. The first three values (sequence, orientation, quality hint) are kept
 * as given; this stand-in does not use them.
 */
public class PalmFrame {
    final int sequence;
    final int orientation;
    final int quality;
    final int width;
    final int height;
    final int bitsPerPixel;
    final byte[] data;

    public PalmFrame(int sequence, int orientation, int quality, int width, int height, int bitsPerPixel,
                     byte[] data) {
        this.sequence = sequence;
        this.orientation = orientation;
        this.quality = quality;
        this.width = width;
        this.height = height;
        this.bitsPerPixel = bitsPerPixel;
        this.data = data;
    }
}
