package com.veldenia.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for dealing with camera image and canvas orientation.
 *
 * As with many utilities regarding Android's camera APIs, the orientation rules
 * here can seem a bit arbitrary, especially when thinking of your app in terms of
 * screen orientation. Try not to get distracted by screen orientation. Instead,
 * think about orientation in terms of the device's current orientation vs. its natural
 * orientation (landscape for most devices and portrait for some). When comparing those two
 * orientations, you'll get some of the same strange-looking results when converting between
 * degrees and orientation values for camera vs. canvas transformations.
 */
public class OrientationHelper {

    private static Logger logger = LoggerFactory.getLogger(OrientationHelper.class);

    /**
     * Get the rotation of the screen surface from its "natural" orientation, in degrees.
     * @param context context used to look up the window manager
     */
    public static int getRotationDegrees(Context context) {
        // Rotation is of the display relative to its natural orientation, not of the camera
        // sensor. Callers combine it with the sensor orientation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        // Stays 0 if the display reports a value outside the four Surface constants.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:   degrees =   0; break;
            case Surface.ROTATION_90:  degrees =  90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        return degrees;
    }

    /**
     * Examine the size of the screen in its current orientation to determine
     * which orientation actually reflects the current state of the device.
     * @param context context used to look up the window manager
     * @return either ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
     * ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, or ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
     */
    @SuppressWarnings("deprecation")
    public static int getScreenOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Rotation and metrics come from separate display calls. The metrics describe the current
        // orientation, so width and height already reflect the rotation.
        int rotation = windowManager.getDefaultDisplay().getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // the natural orientation is portrait if the screen is taller than wide at 0/180 degrees,
        // or wider than tall at 90/270 degrees
        boolean naturalOrientationIsPortrait =
                ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && screenHeight > screenWidth)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && screenWidth > screenHeight);

        // The same rotation means opposite things on the two kinds of device. Example: a screen
        // measuring 1920x1080 at ROTATION_90 is wider than tall, so its natural orientation is
        // portrait and the result is LANDSCAPE.
        if (naturalOrientationIsPortrait) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    logger.warn("Unknown screen orientation. Defaulting to {}", "portrait.");
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // default value
            }
        }
        // natural orientation is landscape (or the screen is square)
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    logger.warn("Unknown screen orientation. Defaulting to {}", "landscape.");
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; // default value
            }
        }
    }

    /**
     * For debugging purposes. Translates an orientation constant into a human-readable
     * enumeration string.
     * @param orientationValue any value returned from getScreenOrientation()
     * @return one of SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_PORTRAIT,
     * SCREEN_ORIENTATION_REVERSE_LANDSCAPE, SCREEN_ORIENTATION_REVERSE_PORTRAIT, or SCREEN_ORIENTATION_UNSPECIFIED
     */
    @SuppressWarnings("deprecation")
    public static String screenOrientationToString(int orientationValue) {
        // Any value other than these four returns UNSPECIFIED, so the result does not tell unknown
        // input apart from a real unspecified value.
        switch (orientationValue) {
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: return "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: return "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: return "SCREEN_ORIENTATION_LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: return "SCREEN_ORIENTATION_PORTRAIT";
        }
        return "SCREEN_ORIENTATION_UNSPECIFIED";
    }
}
