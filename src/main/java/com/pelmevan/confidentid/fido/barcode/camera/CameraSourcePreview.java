/*
 * Hosts a SurfaceView for a camera preview and starts the camera source only when two things are
 * true: a start has been requested and the drawing surface exists. Either may happen first. start
 * records the request, and the surface callback tracks whether the surface is available.
 * startIfReady, called from start, surfaceCreated and onLayout, performs one start and then clears
 * the request. When an overlay is supplied, it receives the preview dimensions and camera facing
 * at that moment, and onLayout sizes every child to the preview's aspect ratio within this view's
 * bounds.
 */
package com.pelmevan.confidentid.fido.barcode.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import com.google.android.gms.common.images.Size;

public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private Context mContext;
    private SurfaceView mSurfaceView;
    /**
     * Set by start and cleared by startIfReady once the camera has started, so repeated layout or
     * surface events do not start it again.
     */
    private boolean mStartRequested;
    /**
     * True between surfaceCreated and surfaceDestroyed; the camera is started on the holder only
     * inside this window.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;

    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mStartRequested = false;
        mSurfaceAvailable = false;

        mSurfaceView = new SurfaceView(context);
        // The callback is registered before the view is added, so the first surfaceCreated event
        // reaches it and can trigger a pending start.
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException, SecurityException {
        // A null source stops the current one; the field is then set to null and nothing is
        // started.
        if (cameraSource == null) {
            stop();
        }

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mStartRequested = true;
            // If the surface does not exist yet, this returns without starting, and surfaceCreated
            // or onLayout retries later.
            startIfReady();
        }
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException, SecurityException {
        // The overlay is stored before delegating, so startIfReady can configure it if the start
        // happens immediately.
        mOverlay = overlay;
        start(cameraSource);
    }

    public void stop() {
        // Unlike release, this keeps the field, so a later start request still refers to the same
        // source.
        if(mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if(mCameraSource != null) {
            // Clearing the field makes later stop and release calls do nothing and sends onLayout
            // back to its fallback size.
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException, SecurityException {
        if(mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            if(mOverlay != null) {
                Size size = mCameraSource.getPreviewSize();
                // In portrait the overlay receives the shorter side first and the longer side
                // second, e.g. a 1280x720 preview gives 720 then 1280.
                int width = Math.min(size.getWidth(), size.getHeight());
                int height = Math.max(size.getWidth(), size.getHeight());
                if(isPortraitMode()) {
                    mOverlay.setCameraInfo(width, height, mCameraSource.getCameraFacing());
                } else {
                    mOverlay.setCameraInfo(height, width, mCameraSource.getCameraFacing());
                }
                mOverlay.clear();
            }
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            // Checked exceptions cannot leave a surface callback, so start failures here are only
            // logged.
            try {
                startIfReady();
            } catch(SecurityException e) {
                Log.e(TAG, "Do not have permission to start the camera", e);
            } catch(IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Clearing this makes any later start request wait for a new surface.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback dimensions used while there is no camera source or no preview size.
        int width = 320;
        int height = 240;
        if(mCameraSource != null) {
            Size size = mCameraSource.getPreviewSize();
            if(size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when not in portrait mode
        boolean isPortraitMode = isPortraitMode();
        if(!isPortraitMode) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        int childWidth = right - left;
        int childHeight = bottom - top;

        // Fit the child inside the view while keeping the preview's aspect ratio
        int scaledHeight = (int) ((float) childWidth / (float) height * (float) width);
        if(scaledHeight > childHeight) {
            childWidth = (int) ((float) childHeight / (float) width * (float) height);
        } else {
            childHeight = scaledHeight;
        }

        for(int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, childWidth, childHeight);
        }

        try {
            // Layout is another point where both start conditions may first hold, so a pending
            // start is retried here.
            startIfReady();
        } catch(SecurityException e) {
            Log.e(TAG, "Do not have permission to start the camera", e);
        } catch(IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    private boolean isPortraitMode() {
        // Returns true unconditionally, so the preview dimensions are used without swapping.
        return true;
    }
}
