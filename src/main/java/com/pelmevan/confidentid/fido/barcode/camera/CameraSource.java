package com.pelmevan.confidentid.fido.barcode.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * A camera of one facing shown on a surface, at the supported preview size closest to the one asked for.
 */
public class CameraSource {
    private final int mFacing;
    private final int mRequestedWidth;
    private final int mRequestedHeight;
    private Camera mCamera;
    private Size mPreviewSize;

    /**
     * @param facing {@link Camera.CameraInfo#CAMERA_FACING_BACK} or {@link Camera.CameraInfo#CAMERA_FACING_FRONT}
     */
    public CameraSource(int facing, int requestedWidth, int requestedHeight) {
        mFacing = facing;
        mRequestedWidth = requestedWidth;
        mRequestedHeight = requestedHeight;
    }

    /**
     * Opens the camera and starts its preview on the surface; a second start while running does nothing.
     */
    public synchronized void start(SurfaceHolder surfaceHolder) throws IOException {
        if (mCamera != null) {
            return;
        }
        Camera camera = Camera.open(cameraId());
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            camera.release();
            throw e;
        }
        mCamera = camera;
        Camera.Size shown = camera.getParameters().getPreviewSize();
        mPreviewSize = new Size(shown.width, shown.height);
    }

    /** Stops the preview and frees the camera; it can be started again. */
    public synchronized void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Frees the camera for good (this source holds nothing else). */
    public void release() {
        stop();
    }

    /** The running preview's size, or null before the first start. */
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    private int cameraId() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == mFacing) {
                return id;
            }
        }
        throw new IOException("No camera with facing " + mFacing);
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
    }
}
