/*
 * Wraps the bytes of an NV21 frame together with its width and height, and turns them into opaque
 * ARGB bitmaps. One bitmap is in colour, built from luma and chroma; the other is in grey, built
 * from luma alone.
 */
package com.qualevik.sdk.face;

import android.graphics.Bitmap;

/**
 * A camera frame in NV21 (the luma plane, then interleaved V and U at half resolution), as the face engine reads it.
 */
public class YUV {

    private final byte[] data;
    private final int width;
    private final int height;

    public YUV(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLuma(int x, int y) {
        return data[y * width + x] & 0xff;
    }

    /** The frame in colour. */
    public Bitmap toBitmap() {
        int[] pixels = new int[width * height];
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = getLuma(x, y);
                // Each pair of rows shares one chroma row of width bytes, and each pair of columns
                // shares one V,U byte pair, so x is rounded down to even. For example, with width
                // 4, x=3 and y=3 the index is chroma + 1*4 + 2.
                int index = chroma + (y / 2) * width + (x & ~1);
                int v = (data[index] & 0xff) - 128;
                int u = (data[index + 1] & 0xff) - 128;
                // Uses the BT.601 full-range coefficients around a chroma midpoint of 128. clamp
                // keeps each channel in 0..255 before it is shifted into its byte of the pixel.
                pixels[y * width + x] = 0xff000000 | clamp(luma + 1.402 * v) << 16
                        | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The frame in shades of grey (its luma). */
    public Bitmap toGrayscale() {
        int[] pixels = new int[width * height];
        // Only the first width*height bytes, the luma plane, are read. Each becomes the same value
        // in red, green and blue.
        for (int i = 0; i < pixels.length; i++) {
            int luma = data[i] & 0xff;
            pixels[i] = 0xff000000 | luma << 16 | luma << 8 | luma;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
