package com.qualevik.sdk.palmauthenticator.util;

import android.content.Context;

/**
 * The palm capture's shared settings: which camera to use, which palm is being captured (the model file of that
 * side), and how the engine's 640 x 480 landscape frames map onto the portrait scan area on screen.
 */
public class BaseUtil {

    public enum CameraFacing {
        FRONT, BACK
    }

    public static CameraFacing DEFAULT_CAMERA = CameraFacing.FRONT;

    /** The model file of the palm side being captured: "LEFT_PALM_USER_PATH.bin" or "RIGHT_PALM_USER_PATH.bin". */
    public static String CURRENT_PALM_PATH = "LEFT_PALM_USER_PATH.bin";

    /** Whether the camera's frames arrive upside down and are turned before they reach the engine. */
    public static boolean cameraFlipped;

    public static int screenWidth;

    /** Screen pixels per frame pixel across (480 frame rows) and down (640 frame columns) the scan area. */
    public static float matrixWidth;
    public static float matrixHeight;

    /** Reads the screen width; the scan area is that wide and 4:3 tall. */
    public static void initScreenSize(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        matrixWidth = screenWidth / 480f;
        matrixHeight = screenWidth * 1.333f / 640f;
    }
}
