package com.qualevik.sdk.palmauthenticator.controller.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.qualevik.sdk.palmauthenticator.util.BaseUtil;

import java.util.Collections;
import java.util.List;

/**
 * Camera1 settings for the palm preview: frames of the engine's size (640 x 480) in NV21, whose first width x
 * height bytes are the grey values, continuous focus, and the exposure metered on the palm where it was last found,
 * at most twice a second (each setting is a round trip to the camera).
 */
@SuppressWarnings("deprecation")
public class CamParUtil {

    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;
    private static final long METERING_INTERVAL_MS = 500;
    private static final int METERING_HALF_SIZE = 100;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Camera meteredCamera;
    private static Rect meteringArea;
    private static boolean meteringPending;

    private static final Runnable applyMetering = new Runnable() {
        @Override
        public void run() {
            meteringPending = false;
            Camera.Parameters parameters = meteredCamera.getParameters();
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(meteringArea, 1000)));
                meteredCamera.setParameters(parameters);
            }
        }
    };

    /** Sets the preview size nearest 640 x 480, NV21 frames and continuous focus where the camera has it. */
    public static void initCamPar(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
    }

    /**
     * Meters the exposure round the point (x, y) of the scan area: the point is taken back to the frame (see
     * CameraPreviewOld) and from there to the camera's -1000..1000 area space.
     */
    public static void setMetering(Camera camera, int x, int y) {
        if (camera == null || BaseUtil.matrixWidth == 0 || BaseUtil.matrixHeight == 0) {
            return;
        }
        float frameX = FRAME_WIDTH - y / BaseUtil.matrixHeight;
        float frameY = FRAME_HEIGHT - x / BaseUtil.matrixWidth;
        int areaX = clamp((int) (frameX / FRAME_WIDTH * 2000 - 1000), METERING_HALF_SIZE);
        int areaY = clamp((int) (frameY / FRAME_HEIGHT * 2000 - 1000), METERING_HALF_SIZE);
        meteringArea = new Rect(areaX - METERING_HALF_SIZE, areaY - METERING_HALF_SIZE,
                areaX + METERING_HALF_SIZE, areaY + METERING_HALF_SIZE);
        meteredCamera = camera;
        if (!meteringPending) {
            meteringPending = true;
            handler.postDelayed(applyMetering, METERING_INTERVAL_MS);
        }
    }

    /** Drops a metering not yet applied; called before the camera is released. */
    public static void stopHandlers() {
        handler.removeCallbacks(applyMetering);
        meteringPending = false;
        meteredCamera = null;
    }

    private static int distance(Camera.Size size) {
        return Math.abs(size.width - FRAME_WIDTH) + Math.abs(size.height - FRAME_HEIGHT);
    }

    /** Keeps an area centre far enough inside -1000..1000 for the whole area to fit. */
    private static int clamp(int centre, int halfSize) {
        return Math.max(-1000 + halfSize, Math.min(1000 - halfSize, centre));
    }
}
