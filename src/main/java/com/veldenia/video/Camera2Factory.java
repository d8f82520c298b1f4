package com.veldenia.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.veldenia.util.OrientationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

@TargetApi(21)
public class Camera2Factory {

    private static Logger logger = LoggerFactory.getLogger(CameraFactory.class);

    /**
     * Mutable holder filled in stages. getCameraInfo sets manager, characteristics, map, id and
     * rotation. openCamera sets camera, and the session callback sets captureSession. Surfaces
     * must be added before openCamera, because the session is created from this list.
     */
    public static class CameraInstance {
        public Handler cameraHandler;
        public CameraManager cameraManager;
        public CameraCharacteristics cameraCharacteristics;
        public StreamConfigurationMap streamConfigurationMap;
        public CameraDevice camera;
        public CameraCaptureSession captureSession;
        public List<Surface> surfaces = new ArrayList<Surface>();
        public String cameraId;
        public int imageRotation;
    }

    /**
     * Request/configure image capture from the camera.
     */
    protected static void createCameraCaptureRequest(final CameraInstance cameraInstance) {
        try {
            // Runs on cameraHandler from onConfigured, so captureSession is already set here.
            CaptureRequest.Builder builder =
                    cameraInstance.camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            // Every surface in the list becomes a target. Each one must also be a surface the
            // session was created with.
            for (Surface s : cameraInstance.surfaces) {
                builder.addTarget(s);
            }
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

            // TODO: need to use this result data
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                }
            };
            // The repeating request keeps frames coming until the session is closed or replaced.
            // Callbacks run on cameraHandler.
            cameraInstance.captureSession.setRepeatingRequest(builder.build(), captureCallback, cameraInstance.cameraHandler);
        }
        catch (CameraAccessException e) {
            // Access errors are rethrown unchecked on the handler thread, not returned to whoever
            // opened the camera.
            throw new RuntimeException(e);
        }
    }

    /**
     * Create a specified camera's capture session
     * @param cameraInstance Holds camera data
     */
    protected static void createCameraCaptureSession(final CameraInstance cameraInstance) {
        try {
            // Session creation is asynchronous. The capture request is only made once onConfigured
            // delivers the session.
            cameraInstance.camera.createCaptureSession(cameraInstance.surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    cameraInstance.captureSession = captureSession;
                    createCameraCaptureRequest(cameraInstance);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {

                }
            }, cameraInstance.cameraHandler);
        }
        catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up the front-facing camera's properties and stores them in the instance.
     * @param context Context of where the camera is being accessed
     */
    public static void getCameraInfo(CameraInstance cameraInstance, Context context) {
        getCameraInfo(cameraInstance, context, CameraCharacteristics.LENS_FACING_FRONT);
    }

    /**
     * Front lenses add the display rotation and back lenses subtract it. Adding 360 keeps the
     * value non-negative before the modulo. Example: sensor 270, display 90 gives front
     * (270+90)%360 = 0 and back (270-90+360)%360 = 180.
     */
    protected static int getImageRotation(CameraCharacteristics cameraCharacteristics, int rotationDegrees) {
        int cameraOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue() == CameraCharacteristics.LENS_FACING_FRONT) {
            return (cameraOrientation + rotationDegrees) % 360;
        }
        else {
            return (cameraOrientation - rotationDegrees + 360) % 360;
        }
    }

    /**
     * Determine the orientation of the preview display, and change the size of the camera's
     * preview video stream to accommodate this change. The user can switch their orientation more easily with this
     * method.
     * <br><br>
     * For example, if the size set in CameraInstance is 1920x1080 (landscape resolution for a
     * portrait-oriented device) then the size values will be switched to 1080x1920 if the screen
     * switches to portrait (based on the rotation). If the screen is in landscape mode, 1920x1080
     * will not be switched.
     * @param c the activity context
     */
    public static Size getOrientedSize(Context c, Size size) {
        // Width and height are swapped for both portrait orientations.
        // Otherwise the input object itself is returned.
        int rot = OrientationHelper.getScreenOrientation(c);
        if (rot == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || rot == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            return new Size(size.getHeight(), size.getWidth());
        } else {
            return size;
        }
    }

    /**
     * Opens the camera selected in the instance and starts a capture session once it is open.
     */
    public static void openCamera(final CameraInstance cameraInstance) {
        try {
            // The device arrives asynchronously on cameraHandler, and session creation follows
            // from onOpened.
            cameraInstance.cameraManager.openCamera(cameraInstance.cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice cameraDevice) {
                    cameraInstance.camera = cameraDevice;
                    createCameraCaptureSession(cameraInstance);
                }

                @Override
                public void onDisconnected(CameraDevice cameraDevice) {
                    if (cameraInstance != null)
                        cameraDevice.close();
                }

                @Override
                public void onError(CameraDevice cameraDevice, int error) {
                    if (cameraInstance != null)
                        cameraDevice.close();
                }
            }, cameraInstance.cameraHandler);
        }
        catch (SecurityException ex) {
            // Raised when camera permission is not granted; rethrown unchecked.
            throw new RuntimeException(ex);
        }
        catch (CameraAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Initializes the camera manager that is used for the rest of Camera2 usage.
     * @param context Context of where the camera is being accessed
     * @param lensFacing CameraCharacteristics.LENS_FACING_*
     */
    public static void getCameraInfo(CameraInstance cameraInstance, Context context, int lensFacing) {
        cameraInstance.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Picks the first camera with the requested facing that also has a stream
            // configuration map. Matching cameras without a map are skipped.
            for (String cameraId : cameraInstance.cameraManager.getCameraIdList()) {
                // Overwritten on every iteration. If nothing matches, it holds the last camera
                // examined while cameraId stays unset.
                cameraInstance.cameraCharacteristics = cameraInstance.cameraManager.getCameraCharacteristics(cameraId);
                if (cameraInstance.cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue() == lensFacing) {
                    cameraInstance.streamConfigurationMap = cameraInstance.cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (cameraInstance.streamConfigurationMap != null) {
                        cameraInstance.cameraId = cameraId;
                        // Fixed from the display rotation at lookup time. It is not recomputed if
                        // the device rotates later.
                        cameraInstance.imageRotation = Camera2Factory.getImageRotation(
                                cameraInstance.cameraCharacteristics,
                                OrientationHelper.getRotationDegrees(context));
                        return;
                    }
                }
            }
        }
        catch (CameraAccessException e) {
            logger.warn("Camera failed to open: {}", e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }
}
