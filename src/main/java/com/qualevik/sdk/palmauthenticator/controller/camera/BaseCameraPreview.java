/*
 * Shared base for palm camera previews: it takes the texture view's surface callbacks, listens for
 * palm events from the controller, and holds the scan overlay plus a palm centre for subclasses to
 * update. The surface callbacks, palm event handling and start and stop are left to subclasses.
 * The constructor registers the preview with the controller, and destroyPreview removes it, so
 * each preview should be destroyed once it is no longer used. A static helper classifies camera2
 * support for the default-facing camera.
 */
package com.qualevik.sdk.palmauthenticator.controller.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;

import com.qualevik.sdk.palmauthenticator.controller.PalmControllerProtocol;
import com.qualevik.sdk.palmauthenticator.customViews.ScanView;
import com.qualevik.sdk.palmauthenticator.util.BaseUtil;

public abstract class BaseCameraPreview implements TextureView.SurfaceTextureListener, CameraPreview, PalmControllerProtocol.PalmEventListener {
    protected static final String HANDLER_THREAD_NAME = "HANDLER_THREAD_NAME";

    protected SurfaceTexture surfaceTexture;

    protected TextureView textureView;
    protected ScanView scanView;

    protected Context mContext;

    /**
     * Palm centre last recorded by this preview; the clear handler compares it with the scan
     * view's own centre to tell whether a pending clear is stale.
     */
    protected float centerX;
    protected float centerY;

    protected PalmControllerProtocol palmController;

    /**
     * Built during construction with no explicit Looper, so it binds to the constructing thread's
     * looper and that thread must have one, for example the main thread; every message is reported
     * as handled.
     */
    protected Handler clearHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // clear the scan view only if the palm position has not changed since the message was sent
            if(scanView!=null && centerX==scanView.centerX && centerY==scanView.centerY) {
                scanView.clear(true);
            }
            return true;
        }
    });

    /**
     * Result of getCameraSupportLevel; toString returns the description text, so logging a level
     * prints that text rather than the constant name.
     */
    public enum CameraSupportLevel {
        NO_CAMERA2_ACCESS("No access to camera2, used camera1 instead"),
        CAMERA2_FULL("Camera2 in SUPPORTED_HARDWARE_LEVEL_FULL mode, used camera1 instead"),
        CAMERA2_NON_FULL("Camera2 in non-full mode, used camera1");

        private final String description;

        CameraSupportLevel(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }


    public BaseCameraPreview(Context context,
                             final TextureView textureView,
                             final ScanView scanView,
                             PalmControllerProtocol palmController) {

        this.mContext = context;

        this.textureView = textureView;
        this.scanView = scanView;

        this.palmController = palmController;
        // A null controller is allowed and just means no palm events arrive; destroyPreview makes
        // the same null check.
        if (palmController != null)
            palmController.registerPalmEventListener(this);

        // Routes surface availability, size change and destruction callbacks to this object;
        // textureView must not be null.
        this.textureView.setSurfaceTextureListener(this);
    }

    /**
     * Picks the camera whose facing matches BaseUtil.DEFAULT_CAMERA, then maps its hardware level;
     * below Lollipop, or when a caught exception occurs, it falls back to NO_CAMERA2_ACCESS.
     */
    public static CameraSupportLevel getCameraSupportLevel(Activity context) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // The loop keeps the last matching id, so with two cameras facing the default way the
            // later one in getCameraIdList wins.
            String cameraId = "";
            try {
                for (String id : cm.getCameraIdList()) {
                    CameraCharacteristics characteristics = cm.getCameraCharacteristics(id);
                    int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing == CameraCharacteristics.LENS_FACING_FRONT && BaseUtil.DEFAULT_CAMERA == BaseUtil.CameraFacing.FRONT) {
                        cameraId = id;
                    } else if (facing == CameraCharacteristics.LENS_FACING_BACK && BaseUtil.DEFAULT_CAMERA == BaseUtil.CameraFacing.BACK) {
                        cameraId = id;
                    }
                }

                CameraCharacteristics cc = cm.getCameraCharacteristics(cameraId);
                // Only LEVEL_FULL maps to CAMERA2_FULL; other values such as LIMITED or LEGACY
                // give CAMERA2_NON_FULL.
                int caml = cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                Log.d("DAON", "PALM, Camera hardware level supported :" + caml);
                if (caml == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    return CameraSupportLevel.CAMERA2_FULL;
                }
                return CameraSupportLevel.CAMERA2_NON_FULL;
            } catch (CameraAccessException | IllegalArgumentException e) {
                //cannot access camera2 on device (or no camera faces that way), use camera1 instead
            }
        }
        // Reached below API level 21 or after a caught exception.
        return CameraSupportLevel.NO_CAMERA2_ACCESS;
    }


    /*
    CameraPreview interface
     */
    @Override
    public void destroyPreview(){
        // Undoes the constructor's registration so the controller no longer holds this preview as
        // a listener.
        if (palmController != null)
            palmController.unregisterPalmEventListener(this);
    }



}
