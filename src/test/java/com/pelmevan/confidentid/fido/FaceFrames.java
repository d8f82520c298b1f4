package com.pelmevan.confidentid.fido;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.Random;

/**
 * Camera frames for the face tests (NV21, 640 x 480, the preview size of the host's camera): an even grey, or a face
 * - a square of fine-grained patches whose pattern a seed fixes - in the middle, moved by a few pixels.
 */
public final class FaceFrames {

    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private FaceFrames() {
    }

    /** Gives the host one front camera. */
    public static void addFrontCamera() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    public static byte[] blank() {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        return frame;
    }

    public static byte[] face(long seed, int shift) {
        byte[] frame = blank();
        Random patches = new Random(seed);
        int[] patch = new int[25];
        for (int i = 0; i < patch.length; i++) {
            patch[i] = 40 + patches.nextInt(170);
        }
        Random noise = new Random(seed * 31 + 7);
        int left = (WIDTH - 200) / 2 + shift;
        int top = (HEIGHT - 200) / 2 + shift;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int luma = patch[y / 40 * 5 + x / 40] + noise.nextInt(61) - 30;
                frame[(top + y) * WIDTH + left + x] = (byte) Math.max(0, Math.min(255, luma));
            }
        }
        return frame;
    }
}
