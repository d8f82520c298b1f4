/*
 * Runs the palm camera on camera2 in three steps: startPreview creates a frame thread and an
 * ImageReader and opens the camera; onCameraOpened and onSurfaceTextureAvailable each call
 * startSession, and only the later of the two builds the capture session; onSessionConfigured then
 * starts the repeating request. The fields camera, session, imageReader and surfaceTexture are
 * shared between the frame thread (camera and reader callbacks) and the texture view's callbacks,
 * so they are touched under the object's lock. Late callbacks are recognised by comparing their
 * device or reader with the current field. onPalmEvent turns the detected palm into a ring in the
 * scan view.
 */
package com.qualevik.sdk.palmauthenticator.controller.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.qualevik.sdk.palmauthenticator.controller.PalmControllerProtocol;
import com.qualevik.sdk.palmauthenticator.controller.PalmDetectedPoints;
import com.qualevik.sdk.palmauthenticator.controller.PalmEvent;
import com.qualevik.sdk.palmauthenticator.customViews.ScanView;
import com.qualevik.sdk.palmauthenticator.util.BaseUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The palm camera preview on the camera2 API, for cameras with full camera2 support: the preview goes to the texture
 * view and the grey values (Y plane) of 640 x 480 YUV frames go to the palm controller on a frame thread. A found
 * palm is ringed in the scan view as CameraPreviewOld does.
 */
public class CameraPreviewNew extends BaseCameraPreview {

    private static final String TAG = "CameraPreviewNew";
    /**
     * Size asked of both the reader and the preview buffer.
     */
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;

    private HandlerThread frameThread;
    private Handler frameHandler;
    private ImageReader imageReader;
    private CameraDevice camera;
    private CameraCaptureSession session;
    /**
     * Reused buffer of grey values, width x height bytes, reallocated only when the frame size
     * changes.
     */
    private byte[] luma;

    public CameraPreviewNew(Context context, TextureView textureView, ScanView scanView,
                            PalmControllerProtocol palmController) {
        super(context, textureView, scanView, palmController);
    }

    @Override
    public void startPreview() {
        frameThread = new HandlerThread(HANDLER_THREAD_NAME);
        frameThread.start();
        frameHandler = new Handler(frameThread.getLooper());
        // Room for two images lets acquireLatestImage skip an older frame for the newest one.
        imageReader = ImageReader.newInstance(FRAME_WIDTH, FRAME_HEIGHT, ImageFormat.YUV_420_888, 2);
        // Frames arrive on the frame thread, so copying the grey values and processFrame stay off
        // the UI thread.
        imageReader.setOnImageAvailableListener(this::onFrame, frameHandler);
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            // The state callbacks also run on the frame thread.
            manager.openCamera(cameraId(manager), new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    onCameraOpened(device);
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                }
            }, frameHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            // When opening fails nothing starts; the thread and reader stay until stopPreview.
            Log.w(TAG, "Camera not opened", e);
        }
    }

    @Override
    public synchronized void stopPreview() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (frameThread != null) {
            frameThread.quitSafely();
            frameThread = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        startSession();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (session != null) {
            session.close();
            session = null;
        }
        this.surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPalmEvent(PalmEvent event) {
        if (scanView == null) {
            return;
        }
        switch (event.getType()) {
            case ON_PALM_NOT_DETECTED:
                scanView.clear(true);
                break;
            case ON_PALM_DETECTED:
                // The centre of corners A and C, drawn turned into the portrait scan area as CameraPreviewOld does.
                PalmDetectedPoints points = (PalmDetectedPoints) event.getData();
                // Example: A at (200, 100) and C at (400, 300) give the centre (300, 200) and a
                // radius of hypot(200, 200) / 2, about 141.4.
                float newCenterX = (points.getA().getX() + points.getC().getX()) / 2f;
                float newCenterY = (points.getA().getY() + points.getC().getY()) / 2f;
                // An event whose centre equals the last one in either coordinate draws nothing.
                if (centerX == newCenterX || centerY == newCenterY) {
                    break;
                }
                double radius = Math.hypot(points.getC().getX() - points.getA().getX(),
                        points.getC().getY() - points.getA().getY()) / 2;
                centerX = newCenterX;
                centerY = newCenterY;
                scanView.centerX = newCenterX;
                scanView.centerY = newCenterY;
                scanView.disableClear();
                // Axes are swapped into the portrait scan area: for the centre above, x = (480 -
                // 200) * matrixWidth and y = (640 - 300) * matrixHeight.
                scanView.reDrawGesture((FRAME_HEIGHT - centerY) * BaseUtil.matrixWidth,
                        (FRAME_WIDTH - centerX) * BaseUtil.matrixHeight,
                        (float) radius * (BaseUtil.matrixWidth - 0.2f));
                // Each new ring restarts the 300 ms timer of message 0 on clearHandler.
                clearHandler.removeMessages(0);
                clearHandler.sendEmptyMessageDelayed(0, 300);
                break;
            default:
                break;
        }
    }

    private synchronized void onCameraOpened(CameraDevice device) {
        // imageReader is null only when stopPreview ran while the camera was opening.
        if (imageReader == null) {
            // stopped while the camera was opening
            device.close();
            return;
        }
        camera = device;
        startSession();
    }

    /** Starts the frames once both the camera and the preview's surface are there. */
    private synchronized void startSession() {
        // Both onCameraOpened and onSurfaceTextureAvailable call this, so whichever comes second
        // starts the session, and a call once a session exists does nothing.
        if (camera == null || surfaceTexture == null || session != null) {
            return;
        }
        // The preview buffer gets the same 640 x 480 as the reader.
        surfaceTexture.setDefaultBufferSize(FRAME_WIDTH, FRAME_HEIGHT);
        final Surface preview = new Surface(surfaceTexture);
        // Kept in a local so onSessionConfigured can tell whether this device is still the current
        // camera.
        final CameraDevice device = camera;
        final Surface frames = imageReader.getSurface();
        try {
            device.createCaptureSession(Arrays.asList(preview, frames), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    onSessionConfigured(device, captureSession, preview, frames);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    captureSession.close();
                }
            }, frameHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.w(TAG, "Camera preview not started", e);
        }
    }

    private synchronized void onSessionConfigured(CameraDevice device, CameraCaptureSession captureSession,
                                                  Surface preview, Surface frames) {
        // The camera was closed or replaced while the session was being configured, so this late
        // session is closed.
        if (device != camera) {
            captureSession.close();
            return;
        }
        session = captureSession;
        try {
            CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(preview);
            request.addTarget(frames);
            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            // Each frame now goes to both the preview and the reader until the session is closed.
            captureSession.setRepeatingRequest(request.build(), null, frameHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.w(TAG, "Camera preview not started", e);
        }
    }

    /** Hands the grey values of the newest frame to the controller (on the frame thread). */
    private void onFrame(ImageReader reader) {
        int width;
        int height;
        synchronized (this) {
            // A reader that stopPreview has closed or replaced is ignored.
            if (reader != imageReader) {
                return;
            }
            // Takes the newest frame and drops older queued ones, so slow processing skips frames
            // instead of letting them pile up.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            try {
                width = image.getWidth();
                height = image.getHeight();
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                // For 640 x 480 the buffer holds 307200 bytes.
                if (luma == null || luma.length != width * height) {
                    luma = new byte[width * height];
                }
                for (int row = 0; row < height; row++) {
                    for (int column = 0; column < width; column++) {
                        // Rows may be padded beyond the width, so each byte is read through the
                        // strides: with a row stride of 704 and pixel stride of 1, row 1 column 0
                        // is at index 704.
                        luma[row * width + column] =
                                buffer.get(row * plane.getRowStride() + column * plane.getPixelStride());
                    }
                }
            } finally {
                // Closed in finally, so the reader gets its buffer back even if copying throws.
                image.close();
            }
        }
        if (palmController != null) {
            // Called outside the lock, so slow processing does not hold up stopPreview or the
            // texture callbacks.
            palmController.processFrame(luma, width, height);
        }
    }

    /** The last camera facing the configured way, as getCameraSupportLevel picks it; else the first. */
    private static String cameraId(CameraManager manager) throws CameraAccessException {
        String[] ids = manager.getCameraIdList();
        String chosen = ids.length > 0 ? ids[0] : "";
        // FRONT maps to the front lens and any other setting to the back; the loop overwrites
        // chosen, so the last match wins.
        int wanted = BaseUtil.DEFAULT_CAMERA == BaseUtil.CameraFacing.FRONT
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        for (String id : ids) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == wanted) {
                chosen = id;
            }
        }
        return chosen;
    }
}
