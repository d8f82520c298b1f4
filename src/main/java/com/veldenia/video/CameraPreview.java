/*
 * A FrameLayout holding one SurfaceView that a legacy Camera draws its preview into. The surface
 * is sized to the preview's aspect ratio, swapped in portrait, and centred in the space available.
 * setCamera records the preview size and marks it dirty. Sizing then happens either at once in
 * setPreviewDisplay, if the surface already has a width, or on the next surfaceChanged. Whichever
 * path runs clears the flag and notifies the listener.
 */
package com.veldenia.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.veldenia.util.OrientationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

/**
 * A basic Camera preview class.
 * Sizes the preview surface to match the aspect ratio of the camera preview.
 */
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback
{

    /**
     * Called after each sizing pass that a non-null setCamera triggers.
     */
    public static interface CameraPreviewListener {
        public void onPreviewReady();
    }

    protected class CameraSurfaceView extends SurfaceView
    {
        public CameraSurfaceView(Context context)
        {
            super(context);
        }

        /**
         * Example: a 720x480 camera in portrait gives w=480, h=720, aspect 0.667. On a 1080x1920
         * surface the width 1920*0.667=1280 exceeds 1080, so the view becomes 1080x1620.
         */
        public void sizePreviewToFit(int surfaceWidth, int surfaceHeight)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);

            // in portrait the camera size is swapped so its aspect ratio matches the screen

            int w = 0;
            int h = 0;
            // mCameraSize is set here because both callers reach this only after a setCamera with
            // a non-null camera.
            int rot = OrientationHelper.getScreenOrientation(getContext());
            if (rot == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || rot == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                w = mCameraSize.height;
                h = mCameraSize.width;
            } else {
                w = mCameraSize.width;
                h = mCameraSize.height;
            }

            float aspectRatio = (float)w / h;
            int width = (int)Math.round(surfaceHeight * (double)aspectRatio);
            int height = (int)Math.round(surfaceWidth / (double)aspectRatio);
            // fit inside the surface while keeping the aspect ratio
            if (width <= surfaceWidth) {
                params.width = width;
                params.height = surfaceHeight;
            }
            else {
                params.width = surfaceWidth;
                params.height = height;
            }

            logger.info("sizing to {}x{}", surfaceWidth, surfaceHeight);
            logger.debug("camera    {}x{} ({})", mCameraSize.width, mCameraSize.height, (float)mCameraSize.width / mCameraSize.height);
            logger.debug("preview   {}x{} ({})", w, h, aspectRatio);
            logger.debug("surface   {}x{} ({})", params.width, params.height, (float)params.width / params.height);
            // New params are set and a layout pass requested so the resize takes effect.
            setLayoutParams(params);
            requestLayout();
        }
    }

    private Logger logger = LoggerFactory.getLogger(getClass());

    protected CameraSurfaceView mSurfaceView;

    protected SurfaceHolder mHolder;
    protected Camera mCamera;
    protected Camera.CameraInfo mCameraInfo;
    protected Camera.Size mCameraSize;
    /**
     * True from setCamera until one sizing pass consumes it, so each attached camera is sized
     * once.
     */
    protected boolean sizeDirty = false;

    public CameraPreviewListener _listener;

    public CameraPreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mSurfaceView = new CameraSurfaceView(context);
        addView(mSurfaceView);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public Camera.CameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    /**
     * A null camera keeps the old size and flag; setPreviewDisplay then does nothing.
     */
    public void setCamera(Camera camera, Camera.CameraInfo info)
    {
        mCamera = camera;
        mCameraInfo = info;
        if (mCamera != null) {
            mCameraSize = camera.getParameters().getPreviewSize();
            sizeDirty = true;
        }
        setPreviewDisplay();
    }

    public void setCameraPreviewListener(CameraPreviewListener listener) {
        _listener = listener;
    }

    protected void setPreviewDisplay()
    {
        try {
            if (mCamera != null && mHolder != null) {
              mCamera.setPreviewDisplay(mHolder);
              // Likely called from a resume, need to update this now in case
              // we won't get a surfaceChanged event
              if (mSurfaceView.getWidth() > 0) {
                sizeDirty = false;
                mSurfaceView.sizePreviewToFit(mSurfaceView.getWidth(), mSurfaceView.getHeight());
                if (_listener != null) {
                    _listener.onPreviewReady();
                }
              }
            }
        } catch (IOException e) {
            // Failures are only logged, leaving the preview without a display.
            logger.debug("IOException caused by setPreviewDisplay()", e);
        }
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        // Attaches a camera that was set before the surface existed.
        setPreviewDisplay();
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The preview stops because its surface is gone; the camera stays attached and is not
        // released.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        // Changes before any camera is attached are ignored; setCamera's own pass handles sizing
        // later.
        if (mCamera == null) return;

        // onPreviewReady fires here, or in setPreviewDisplay when it sized the preview first.
        if (sizeDirty) {
            sizeDirty = false;
            mSurfaceView.sizePreviewToFit(w, h);
            if (_listener != null) {
                _listener.onPreviewReady();
            }
        }
    }

}
