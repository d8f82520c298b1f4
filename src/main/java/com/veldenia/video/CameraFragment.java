/*
 * Shows a live preview from the legacy Camera API inside a CameraPreview view. On the base class's
 * worker thread it checks the camera permission, opens and starts the camera, then posts view
 * sizing to the UI thread. Preview frames land in one reused buffer that is queued again after
 * each frame. On pause the camera is first detached from the view, and the worker then stops and
 * releases it.
 */
package com.veldenia.video;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldenia.vvutils.R;

/**
 * Uses Android's original camera API.
 */
public class CameraFragment extends CameraBaseFragment implements Camera.PreviewCallback {

    protected CameraPreview _preview;

    /**
     * Assigned by startCamera on the worker thread and cleared by stopCamera; null means no camera
     * is open.
     */
    protected CameraFactory.CameraInstance _camera;
    protected Camera.Parameters _params;
    /**
     * Sized by makePreviewCallbackBuffer from the preview size and format, and re-queued after
     * every frame.
     */
    protected byte[] _previewBuffer;
    protected int _cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT; // default to front facing camera
    public int getCameraFacing() {
        return _cameraFacing;
    }


    private static final String[] PERMS = {
            Manifest.permission.CAMERA
    };

    /**
     * Preferred preview size; getNearestSize picks the supported size closest to 720x480.
     */
    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 480;

    private static final int DEFAULT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        return view;
    }

    @Override
    protected void asyncStopCamera() {
        // Runs on the UI thread before the stop is posted, so the view lets go of the camera
        // before the worker releases it.
        _preview.setCamera(null, null);
        super.asyncStopCamera();
    }

    protected void setupViews() {
        // setCamera hands the preview size to the view. The layout math then fits that aspect into
        // the view's current size, e.g. oriented 480x720 in 1080x1920: 1920*0.667=1280 exceeds
        // 1080, so the result is 1080x1620.
        _preview.setCamera(_camera.camera, _camera.info);
        ViewGroup.LayoutParams params = CameraFactory.makeAspectRatioParams(
                getOrientedSize(), _preview.getWidth(), _preview.getHeight());
        // Writes into the existing params object rather than setting a new one.
        _preview.getLayoutParams().height = params.height;
        _preview.getLayoutParams().width = params.width;
    }

    protected ViewGroup.LayoutParams getCameraLayoutParams() {
        return _preview.getLayoutParams();
    }

    /**
     * Maps preview-frame coordinates to view coordinates. Each axis is scaled by view size over
     * frame size, x is negated to mirror, then shifted by the view width. With frame 480x720 and
     * view 1080x1620 the scale is 2.25, so x=0 maps to 1080 and x=480 maps to 0.
     */
    protected Matrix getCameraOverlayMatrix() { // Mirror and scale to fit
        Camera.Size size = getOrientedSize();
        ViewGroup.LayoutParams params = getCameraLayoutParams();
        Matrix matrix = new Matrix();
        float xScale = (float)params.width/size.width;
        float yScale = (float)params.height/size.height;
        matrix.setScale(-xScale, yScale);
        matrix.postTranslate(params.width, 0);
        return matrix;
    }

    /**
     * Width and height are swapped in both portrait orientations, matching the on-screen shape.
     */
    protected Camera.Size getOrientedSize() {
        return CameraFactory.getOrientedPreviewSize(getActivity(), _camera.camera);
    }

    /**
     * Checks each of the given permissions.
     * @return the grant result for each permission
     */
    int[] getPermissionGrantResults(String[] permissions) {
        // One result per permission, in the same order as the input.
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(getActivity(), permissions[i]);
        }
        return results;
    }

    /**
     * Determines if the given permission grant results have been granted.
     * @param permissionGrantResults results to check
     * @return true if every result is granted
     */
    boolean hasPermissions(int[] permissionGrantResults) {
        // Starts true, so an empty array counts as granted.
        boolean hasPermissions = true;
        for (int g: permissionGrantResults) {
            hasPermissions &= (g == PackageManager.PERMISSION_GRANTED);
        }
        return hasPermissions;
    }

    @Override
    protected void startCamera() {
        // if permission is not given we need to request it. the user will receive a dialog window
        // to allow access to permission.
        if (!hasPermissions(getPermissionGrantResults(PERMS))) {
            // The camera is not opened on this path; the request is shown asynchronously and this
            // call returns at once.
            ActivityCompat.requestPermissions(getActivity(), PERMS, 0);
        }
        else {
            try {
                super.startCamera();
                _camera = CameraFactory.getCameraInstance(getActivity(), getCameraFacing(), DEFAULT_WIDTH, DEFAULT_HEIGHT);
                _previewBuffer = CameraFactory.makePreviewCallbackBuffer(_camera.camera);
                // The buffer is queued before the callback is set, so the first frame already has
                // somewhere to go.
                _camera.camera.addCallbackBuffer(_previewBuffer);
                _camera.camera.setPreviewCallbackWithBuffer(this);
                _camera.camera.startPreview();
                _params = _camera.camera.getParameters();

                // View changes must happen on the UI thread. The null check covers a stopCamera
                // that cleared _camera before this runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_camera != null)
                            setupViews();
                    }
                });

            } catch (RuntimeException ex) {
                // Open or setup failures, such as the camera being in use, are reported in a
                // dialog on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(ex.getClass().getSimpleName())
                                .setMessage(ex.getMessage())
                                .setPositiveButton(android.R.string.ok, null)
                                .create().show();
                    }
                });
            }
        }
    }

    @Override
    protected void stopCamera() {
        // _camera stays null if startCamera returned early for permissions or threw.
        if (_camera != null) {
            _camera.camera.stopPreview();
            _camera.camera.release();
            _camera = null;
            _params = null;
            _previewBuffer = null;
        }
        // Called last because it quits the looper that this method is running on.
        super.stopCamera();
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Frames can still arrive after stopCamera cleared _camera; the buffer is not re-queued
        // then.
        if (_camera != null) {
            // Hand the buffer back to the camera so the next frame can be delivered
            _camera.camera.addCallbackBuffer(_previewBuffer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupViews and asyncStopCamera both use _preview. The setupViews post can only run after
        // this UI-thread method returns, so _preview is assigned by then.
        this._preview = getView().findViewById(R.id.camera_view);
    }
}
