package com.pelmevan.confidentid.fido.fragments.palm;

import java.util.Arrays;
import java.util.Random;

/**
 * Camera frames for the palm tests: 640 x 480 NV21 pictures of a bright hand on a dark background, fingers up. A
 * person's palm lines come from their number; a right hand's thumb is on the picture's right.
 */
final class PalmFrames {

    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    private PalmFrames() {
    }

    /** An open hand, moved across by shift pixels. */
    static byte[] palm(int person, boolean right, int shift) {
        byte[] frame = empty();
        int x = 200 + shift;
        int y = 60;
        fill(frame, x, y + 120, 180, 200, 200);
        for (int finger = 0; finger < 4; finger++) {
            fill(frame, x + finger * 50, y + 10, 30, 110, 200);
        }
        fill(frame, right ? x + 180 : x - 70, y + 180, 70, 40, 200);
        Random lines = new Random(person);
        for (int line = 0; line < 4; line++) {
            int from = y + 130 + lines.nextInt(170);
            int to = y + 130 + lines.nextInt(170);
            for (int i = 0; i < 180; i++) {
                fill(frame, x + i, from + (to - from) * i / 180, 1, 8, 140);
            }
        }
        return frame;
    }

    /** A closed hand. */
    static byte[] fist(int shift) {
        byte[] frame = empty();
        fill(frame, 220 + shift, 160, 170, 170, 200);
        return frame;
    }

    static byte[] empty() {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 20);
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        return frame;
    }

    private static void fill(byte[] frame, int x, int y, int width, int height, int grey) {
        for (int row = y; row < y + height; row++) {
            Arrays.fill(frame, row * WIDTH + x, row * WIDTH + x + width, (byte) grey);
        }
    }
}
