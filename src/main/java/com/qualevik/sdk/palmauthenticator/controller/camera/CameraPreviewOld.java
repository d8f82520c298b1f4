/*
 * Runs palm-scan capture on the legacy android.hardware.Camera API. startPreview opens the front
 * or back camera chosen by BaseUtil.DEFAULT_CAMERA, sets its display orientation and parameters,
 * and registers a callback that posts each preview frame to a FrameHandler on its own
 * HandlerThread. The handler may flip the frame, then passes it to the palm controller. Palm
 * events come back through onPalmEvent, which moves the ScanView overlay and the metering area to
 * the palm centre. Both startPreview and onSurfaceTextureAvailable call startPreviewFrames, so the
 * preview starts once both the camera and the texture exist, in either order.
 */
package com.qualevik.sdk.palmauthenticator.controller.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.qualevik.sdk.palmauthenticator.R;
import com.qualevik.sdk.palmauthenticator.controller.PalmControllerProtocol;
import com.qualevik.sdk.palmauthenticator.controller.PalmDetectedPoints;
import com.qualevik.sdk.palmauthenticator.controller.PalmEvent;
import com.qualevik.sdk.palmauthenticator.customViews.ScanView;
import com.qualevik.sdk.palmauthenticator.util.BaseUtil;

import androidx.core.content.ContextCompat;

@SuppressWarnings("deprecation")
public class CameraPreviewOld extends BaseCameraPreview {

    /**
     * Created on each startPreview call and quit by stopPreview; its looper runs all frame
     * processing.
     */
    private HandlerThread handlerThread;

    /**
     * Must exist before the preview callback is registered, because the callback posts to it
     * without a null check; startPreview keeps that order.
     */
    private FrameHandler frameHandler;

    /**
     * Reused across frames and reallocated only when the frame size changes, so each flipped frame
     * overwrites the array returned for the previous one.
     */
    private byte[] frameBuffer;

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        /**
         * Called as preview frames are displayed; hands the frame to the frame handler.
         *
         * @param data   the contents of the preview frame
         * @param camera The Camera service object.
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Posting moves frame analysis off the thread that delivers camera callbacks and onto
            // handlerThread.
            Message message = frameHandler.obtainMessage();
            message.obj = data;
            frameHandler.sendMessage(message);
        }
    };

    public Camera camera;

    /**
     * constructor
     */
    public CameraPreviewOld(Context context, TextureView textureView, ScanView scanView,
                            PalmControllerProtocol palmController) {
        super(context, textureView, scanView, palmController);
    }

    /**
     * Release Camera object
     */
    private void releaseCamera() {
        // openCamera calls this first, so opening a new id first closes any camera already held.
        if (null != camera) {
            camera.release(); // release the camera for other applications
            camera = null;
        }
    }

    @Override
    public void onPalmEvent(PalmEvent event) {
        switch (event.getType()) {
            case ON_PALM_NOT_DETECTED:
                scanView.clear(true);
                break;
            case ON_PALM_DETECTED:
                if (scanView != null) {
                    PalmDetectedPoints data = (PalmDetectedPoints) event.getData();
                    // The centre is the midpoint of points A and C, e.g. A=(100,200) and
                    // C=(300,400) give (200,300).
                    float otherPointX = data.getC().getX();
                    float otherPointY = data.getC().getY();
                    float oppositePointX = data.getA().getX();
                    float oppositePointY = data.getA().getY();
                    float nCenterX = (oppositePointX + otherPointX) / 2f;
                    float nCenterY = (oppositePointY + otherPointY) / 2f;
                    // A repeat of the same centre skips the update, the redraw and the clear
                    // timer.
                    if (centerX == nCenterX && centerY == nCenterY) {
                        break;
                    }

                    // The radius is half the A–C distance: for the points above, ACx=200 and
                    // ACy=200, so dis≈282.8 and dis_s≈141.4.
                    float ACx = otherPointX - oppositePointX;
                    float ACy = otherPointY - oppositePointY;
                    double dis = Math.sqrt(ACx * ACx + ACy * ACy);

                    double dis_s = dis / 2f;
                    centerX = nCenterX;
                    centerY = nCenterY;
                    scanView.centerX = nCenterX;
                    scanView.centerY = nCenterY;
                    scanView.disableClear();

                    // Swaps the axes and subtracts them from 480 and 640 before scaling. For
                    // centre (200,300) this gives tmpCenterX=180*matrixWidth and
                    // tmpCenterY=440*matrixHeight.
                    float tmpCenterX = (480 - centerY) * BaseUtil.matrixWidth;
                    float tmpCenterY = (640 - centerX) * BaseUtil.matrixHeight;

                    float tmpRadius = (float) dis_s * (BaseUtil.matrixWidth - 0.2f);
                    scanView.reDrawGesture(tmpCenterX, tmpCenterY, tmpRadius);

                    // Metering uses the mapped overlay coordinates, not the raw frame centre.
                    CamParUtil.setMetering(camera, (int) tmpCenterX, (int) tmpCenterY);

                    // Each new centre cancels the pending message 0 and schedules it again, so it
                    // fires only after 300 ms pass with no new centre.
                    clearHandler.removeMessages(0);
                    clearHandler.sendEmptyMessageDelayed(0, 300);
                }
                break;
        }
    }

    /**
     * Stores the surface texture and starts the preview on it.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The texture can arrive before or after startPreview has opened the camera, so both paths
        // try to start frames.
        this.surfaceTexture = surfaceTexture;
        startPreviewFrames();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (camera != null) {
            camera.stopPreview();
        }
        // Clearing the field stops a later startPreviewFrames from binding the destroyed texture.
        // Returning true lets the TextureView release it.
        this.surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void startPreview() {
        // A fresh thread and handler are built on every call, and stopPreview quits the thread.
        handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();
        frameHandler = new FrameHandler(handlerThread.getLooper());
        try {
            // open camera
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            int appcamid = -1;
            int appoffset = 0;
            // Every camera is checked. If several match the wanted facing, each is opened in turn
            // and the previous one is released, so the last match is kept. If none matches,
            // appcamid stays -1 and no camera is opened here.
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        && (BaseUtil.DEFAULT_CAMERA == BaseUtil.CameraFacing.FRONT)) {
                    openCamera(camIdx);
                    appcamid = camIdx;
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                        && (BaseUtil.DEFAULT_CAMERA == BaseUtil.CameraFacing.BACK)) {
                    openCamera(camIdx);
                    appcamid = camIdx;
                }
            }

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    appoffset = 0;
                    break;
                case Surface.ROTATION_90:
                    appoffset = 90;
                    break;
                case Surface.ROTATION_180:
                    appoffset = 180;
                    break;
                case Surface.ROTATION_270:
                    appoffset = 270;
                    break;
            }
            Log.d("NKS_TEST", "WindowManager DefaultDisplay rotation :" + rotation + " degrees:" + appoffset);

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(appcamid, info);
            Log.d("NKS_TEST", "CameraInfo orientation :" + info.orientation);
            int dispOrientation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front example: orientation 270 at rotation 0 gives (270+0)%360=270, then
                // (360-270)%360=90. Back example: orientation 90 at rotation 90 gives
                // (90-90+360)%360=0.
                int result = (info.orientation + appoffset) % 360;
                result = (360 - result) % 360;  // compensate the mirror
                dispOrientation = result;
            } else {  // back-facing
                dispOrientation = (info.orientation - appoffset + 360) % 360;
            }
            Log.d("NKS_TEST", "startPreview set DisplayOrientation:" + dispOrientation);
            camera.setDisplayOrientation(dispOrientation);

            CamParUtil.initCamPar(camera);

            // Registered only after frameHandler exists, so the first frame has a handler to post
            // to.
            camera.setPreviewCallback(previewCallback);

            // Starts frames only if the surface texture is already available; otherwise
            // onSurfaceTextureAvailable starts them.
            startPreviewFrames();

        } catch (RuntimeException ex) {
            // Any RuntimeException while opening or configuring the camera leaves the preview area
            // painted white instead of crashing.
            textureView.setBackground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.white)));
        }
    }

    /**
     * Stop preview
     */
    @Override
    public void stopPreview() {
        if (camera != null) {
            // The callback is cleared before release so no new frames are posted to a released
            // camera. quitSafely lets queued frames drain, and handleMessage drops them because
            // camera is then null.
            CamParUtil.stopHandlers();

            // Call stopPreview() to stop updating the preview surface.
            camera.stopPreview();

            // Release the camera for use by other applications.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }

    /**
     * handler for preview frames
     */
    class FrameHandler extends Handler {

        /**
         * constructor
         */
        public FrameHandler(Looper looper) {
            super(looper);
        }

        /**
         * handle message
         */
        @Override
        public void handleMessage(Message message) {
            // The array comes straight from the preview callback for this frame.
            byte[] frame = (byte[]) message.obj;

            // The preview size is read from the camera on every frame. Frames still queued when
            // stopPreview has closed the camera are dropped.
            Camera current = camera;
            if (current == null) {
                return;
            }
            // Reading the size on every frame keeps width and height matched to the camera's
            // current parameters.
            Camera.Size size = current.getParameters().getPreviewSize();

            // Reverses the frame before the controller sees it when the camera is marked as
            // flipped.
            if (BaseUtil.cameraFlipped) {
                frame = flipFrame(frame, size.width, size.height);
            }
            if (null != palmController) {
                palmController.processFrame(frame, size.width, size.height);
            }
        }
    }

    /**
     * startPreviewFrames
     */
    private void startPreviewFrames() {
        try {
            // Needs both a camera and a texture; whichever arrives second triggers the start.
            // Failures are only printed.
            if ((camera != null) && (surfaceTexture != null)) {
                //Tell the camera to use this surface as its preview area
                camera.setPreviewTexture(surfaceTexture);

                //Start the camera preview
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true if the camera with the given id was opened
     */
    private boolean openCamera(int id) {
        // Returns false when Camera.open throws or returns null, since exceptions are swallowed.
        // startPreview ignores the result.
        boolean result = false;
        try {
            releaseCamera();
            camera = Camera.open(id);
            if (camera != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;

    }

    /**
     * Reverses the first width * height bytes of the frame into a reused buffer.
     */
    private byte[] flipFrame(byte[] frame, int width, int height) {
        // Only width*height bytes are reversed, which rotates that block by 180 degrees. For
        // example, width 4 and height 2 give len 8, so byte 0 swaps with byte 7, and any bytes
        // past len are not copied.
        final int len = width * height;
        // Allocate the buffer if necessary
        if (null == frameBuffer || frameBuffer.length != len) {
            frameBuffer = new byte[len];
        }
        for (int i = 0; i < len; i++) {
            frameBuffer[i] = frame[len - 1 - i];
        }
        return frameBuffer;
    }

}
