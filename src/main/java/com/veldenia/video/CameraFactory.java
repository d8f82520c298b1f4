package com.veldenia.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.content.pm.ActivityInfo;

import com.veldenia.util.OrientationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Convenience class for getting a CameraInstance.
 */
public class CameraFactory {

    private static Logger logger = LoggerFactory.getLogger(CameraFactory.class);

    /**
     * For front cameras the two rotations differ: displayRotation is the inverse of imageRotation,
     * so the mirrored preview is shown upright.
     */
    public static class CameraInstance {
        public Camera camera;
        public int displayRotation; // for Camera.setDisplayOrientation()
        public int imageRotation; // for Camera.Parameters.setRotation()
        public Camera.CameraInfo info;
    }

    /**
     * Gets the first front-facing camera, with no preferred preview size.
     * @param c Context of the application
     */
    public static CameraInstance getCameraInstance(Context c) {
        return getCameraInstance(c, Camera.CameraInfo.CAMERA_FACING_FRONT, 0, 0);
    }

    /**
     * Returns the size in the list closest to width and height
     * @param width The desired width
     * @param height The desired height
     * @param sizes The list to search
     * @return The found size
     */
    protected static Camera.Size getNearestSize(int width, int height, List<Camera.Size> sizes) {
        // sizes must be non-empty. A candidate replaces nearest only if it is no farther in both
        // width and height, so a size closer in one dimension but farther in the other is skipped.
        // On a tie, the later entry wins.
        Camera.Size nearest = sizes.get(0);
        for (Camera.Size size: sizes) {
            if (Math.abs(size.width - width) <= Math.abs(nearest.width - width)) {
                if (Math.abs(size.height - height) <= Math.abs(nearest.height - height)) {
                    nearest = size;
                }
            }
        }
        return nearest;
    }

    /**
     * Determine the orientation of the preview display, and rotates the size of the camera's
     * preview video stream to accommodate this change. The user can switch their orientation more easily with this
     * method.
     * <br><br>
     * For example, if the size set in CameraInstance is 1920x1080 (landscape resolution for a
     * portrait-oriented device) then the size values will be switched to 1080x1920 if the screen
     * switches to portrait (based on the rotation). If the screen is in landscape mode, 1920x1080
     * will not be switched.
     * @param c the activity context
     * @param camera the Camera object that contains information about the preview size
     */
    public static Camera.Size getOrientedPreviewSize(Context c, Camera camera) {
        // Width and height are swapped for both portrait orientations. A new Size is built only
        // when swapping.
        int rot = OrientationHelper.getScreenOrientation(c);
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        if (rot == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || rot == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            return camera.new Size(previewSize.height, previewSize.width);
        } else {
            return previewSize;
        }
    }

    /**
     * Obtain the rotation of the display from the "natural" orientation of the screen.
     * @param c Context of the activity where the camera is being used
     */
    // TODO: remove me
    @SuppressWarnings("deprecation")
    protected static int getRotationDegrees(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        // Stays 0 for any value outside the four Surface constants.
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
     * Make a layout with params that match aspect ratio of the preview, fitting into the available
     * parent size.
     * @param previewSize Preview's size
     * @param availW Available width
     * @param availH Available height
     */
    public static ViewGroup.LayoutParams makeAspectRatioParams(Camera.Size previewSize, int availW, int availH) {
        // Example: a 640x480 preview (ratio 1.333) in a 1080x1920 area. Full height needs width
        // 2560, which is too wide, so the result is 1080x810.
        double aspectRatio = (float)previewSize.width / previewSize.height;
        int width = (int)Math.round(availH * aspectRatio);
        int height = (int)Math.round(availW / aspectRatio);
        // Use the full height if the matching width fits, otherwise the full width
        if (width <= availW) {
            return new FrameLayout.LayoutParams(width, availH, Gravity.CENTER);
        }
        else {
            return new FrameLayout.LayoutParams(availW, height, Gravity.CENTER);
        }
    }

    /**
     * Allocate a preview buffer for the specified camera.
     * This will make sure the buffer is large enough for the specified preview size.
     * @param camera a camera instance
     * @return An empty buffer of the specified size.
     */
    public static byte[] makePreviewCallbackBuffer(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = params.getPreviewSize();
        // Bits are converted to a fractional byte count because NV21 uses 12 bits per pixel.
        // Example: 720x480 NV21 gives 720*480*1.5 = 518400 bytes.
        float bytesPerPixel = ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8f;
        return new byte[(int)((float)size.width * (float)size.height * bytesPerPixel)];
    }

    /**
     * Utility method for getting a CameraInstance, with facing set to front facing.
     * @param preferredWidth the desired width of the camera. Leave 0 for no preference.
     * @param preferredHeight the desired height of the camera. Leave 0 for no preference.
     */
    public static CameraInstance getCameraInstance(Context c, int preferredWidth, int preferredHeight) {
        return getCameraInstance(c, Camera.CameraInfo.CAMERA_FACING_FRONT, preferredWidth, preferredHeight);
    }

    /**
     * Returns a Camera instance and the camera's information.  <CAMERA_FACING_FRONT or CAMERA_FACING_BACK>.
     * @param c Context of the application
     * @param type a CameraInfo.CAMERA_FACING_* constant
     * @param preferredWidth the desired width of the camera. Leave 0 for no preference.
     * @param preferredHeight the desired height of the camera. Leave 0 for no preference.
     */
    public static CameraInstance getCameraInstance(Context c, int type, int preferredWidth, int preferredHeight) {
        CameraInstance cameraInstance = new CameraInstance();

        cameraInstance.info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // Sampled once, before any camera is opened. The rotations set below reflect the
        // orientation at this moment.
        int rotationDegrees = getRotationDegrees(c);
        for (int i = 0; i < cameraCount; ++i) {
            Camera.getCameraInfo(i, cameraInstance.info);
            if (cameraInstance.info.facing == type) {
                try {
                    cameraInstance.camera = Camera.open(i);

                    // Example, front sensor 270 at display 0: imageRotation 270, displayRotation
                    // (360-270)%360 = 90. Back sensor 90 at display 90: both are 0.
                    if (type == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraInstance.imageRotation = (cameraInstance.info.orientation + rotationDegrees) % 360;
                        cameraInstance.displayRotation = (360 - cameraInstance.imageRotation) % 360;
                    }
                    else {
                        cameraInstance.imageRotation = (cameraInstance.info.orientation - rotationDegrees + 360) % 360;
                        cameraInstance.displayRotation = cameraInstance.imageRotation;
                    }

                    Camera.Parameters parameters = cameraInstance.camera.getParameters();
                    // The preview size changes only when both preferences are positive. Otherwise
                    // the camera default stays.
                    if (preferredWidth > 0 && preferredHeight > 0) {
                        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                        Camera.Size preferredSize = CameraFactory.getNearestSize(preferredWidth, preferredHeight, sizes);
                        logger.debug("nearest supported size to ({}x{}) is ({}x{})",
                                preferredWidth, preferredHeight, preferredSize.width, preferredSize.height);
                        parameters.setPreviewSize(preferredSize.width, preferredSize.height);

                    }
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    parameters.setJpegQuality(100);
                    // rotation applied to captured pictures
                    parameters.setRotation(cameraInstance.imageRotation);
                    cameraInstance.camera.setParameters(parameters);
                    // rotate the displayed canvas
                    cameraInstance.camera.setDisplayOrientation(cameraInstance.displayRotation);

                    // Re-read so the log shows the values the camera accepted, not the ones
                    // requested.
                    parameters = cameraInstance.camera.getParameters();
                    logger.debug("new values: rate = {}, quality = {}, pictureFormat = {}, previewFormat = {}", parameters.getPreviewFrameRate(), parameters.getJpegQuality(), parameters.getPictureFormat(), parameters.getPreviewFormat());
                }
                // camera may be in use, or at least open in another instance of this process
                catch (RuntimeException e) {
                    logger.warn("Camera failed to open: {}", e.getLocalizedMessage());
                    // Released before rethrowing so a half-configured camera is not left open.
                    if (cameraInstance.camera != null) {
                        cameraInstance.camera.release();
                    }
                    throw e;
                }
                // Only the first camera with matching facing is tried. If none matches, the
                // returned instance has a null camera.
                break;
            }
        }
        return cameraInstance;
    }

    /**
     * Any value other than FRONT maps to FRONT.
     */
    public static int getOppositeFacing(int facing) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

}
