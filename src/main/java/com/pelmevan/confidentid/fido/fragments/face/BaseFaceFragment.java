/*
 * Drives the front camera for face capture. On each resume, once camera permission is granted,
 * start opens the camera, attaches it to the preview, queues one callback buffer, has the subclass
 * start the controller's capture at the real preview size, then starts the preview. Each frame
 * goes to the controller while previewFrameCapture is set, and the buffer is requeued so the next
 * frame can arrive. Subclasses read each analysis through the quality and info helpers, which
 * leave the info text alone while infoUpdate is off. On pause, stop ends the capture and releases
 * the camera; camera is non-null only between a successful start and stop.
 */
package com.pelmevan.confidentid.fido.fragments.face;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.fragments.BaseCaptureFragment;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;
import com.veldenia.video.CameraFactory;
import com.veldenia.video.CameraPreview;

/**
 * The base of the face screens: it shows the front camera in the layout's {@code preview} frame (with an oval to
 * put the face in), hands each frame to the controller, and shows what the controller saw in {@code infoFace} (the
 * quality of the face) and {@code warning}. A subclass starts the controller's face capture when the camera opens.
 */
public abstract class BaseFaceFragment extends BaseCaptureFragment
        implements FaceControllerProtocol.FaceAnalysisListener, Camera.PreviewCallback {

    /**
     * Matched in onRequestPermissionsResult; answers with other codes are ignored.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 35;
    private static final int ERROR_CAMERA = 305;
    /**
     * Requested size only; start reads the size the camera actually chose.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    private CameraFactory.CameraInstance camera;
    private CameraPreview cameraPreview;
    private View overlay;
    private TextView info;
    private TextView warning;
    /**
     * When false, frames still arrive but are not analysed.
     */
    private boolean previewFrameCapture = true;
    private boolean infoUpdate = true;

    @Override
    public FaceControllerProtocol getController() {
        // The host must hand in a FaceControllerProtocol; any other controller makes this cast
        // throw ClassCastException.
        return (FaceControllerProtocol) super.getController();
    }

    /** Starts the controller's analysis of the camera's frames of the given size. */
    protected abstract void startFaceCapture(int cameraWidth, int cameraHeight,
                                             FaceControllerProtocol.FaceAnalysisListener listener);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        info = view.findViewById(R.id.infoFace);
        warning = view.findViewById(R.id.warning);
        FrameLayout preview = view.findViewById(R.id.preview);
        // The preview is added before the oval, so the oval draws on top of it.
        cameraPreview = new CameraPreview(requireContext(), null);
        preview.addView(cameraPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        // A stroke with no fill, so the camera image shows through the oval.
        oval.setStroke(4, Color.WHITE);
        overlay = new View(requireContext());
        overlay.setBackground(oval);
        preview.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Opens the camera once its permission is granted (asking for it first). */
    @Override
    protected void start() {
        // Skips if the host has not set a controller yet, if the camera is already open, or if
        // permission is missing; in that last case the request is made and start runs again from
        // onRequestPermissionsResult.
        if (getController() == null || camera != null
                || !checkPermissions(Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST)) {
            return;
        }
        try {
            // A RuntimeException from opening is handled the same way as a null instance below.
            camera = CameraFactory.getCameraInstance(getActivity(), Camera.CameraInfo.CAMERA_FACING_FRONT,
                    PREVIEW_WIDTH, PREVIEW_HEIGHT);
        } catch (RuntimeException e) {
            camera = null;
        }
        // A missing camera ends the capture with ERROR_CAMERA so the controller's host learns of
        // it.
        if (camera == null || camera.camera == null) {
            camera = null;
            completeCaptureWithError(new AuthenticatorError(ERROR_CAMERA, getString(R.string.face_camera_unavailable)));
            return;
        }
        // The analysis is started with this real size, which can differ from 640x480, so the
        // controller reads the frame buffers correctly.
        Camera.Size size = camera.camera.getParameters().getPreviewSize();
        cameraPreview.setCamera(camera.camera, camera.info);
        // With a single buffer a frame is delivered only after onPreviewFrame hands the buffer
        // back.
        camera.camera.addCallbackBuffer(CameraFactory.makePreviewCallbackBuffer(camera.camera));
        camera.camera.setPreviewCallbackWithBuffer(this);
        // The analysis starts before the preview, so the first frame already has a capture to go
        // to.
        startFaceCapture(size.width, size.height, this);
        startCameraPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        // An empty grantResults, as from an interrupted request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            completeCaptureWithError(new AuthenticatorError(ERROR_CAMERA,
                    getString(R.string.face_camera_access_denied)));
        }
    }

    @Override
    protected void stop() {
        // Runs even when the camera never opened, so a started controller capture is stopped.
        stopCapture();
        if (camera != null) {
            // The callback is removed before release so no frame arrives for a released camera.
            camera.camera.setPreviewCallbackWithBuffer(null);
            camera.camera.stopPreview();
            camera.camera.release();
            camera = null;
            cameraPreview.setCamera(null, null);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (previewFrameCapture && getController() != null) {
            getController().analyzeFrame(data);
        }
        // After stop, camera is null and the buffer is not requeued; a frame from any other camera
        // is not requeued either.
        if (camera != null && camera.camera == frameCamera) {
            frameCamera.addCallbackBuffer(data);
        }
    }

    /** A warning holds for the frame it was set for. */
    @Override
    public void onImageAnalyzed(YUV image, Result result, boolean faceFound) {
        // Cleared on every frame, so a warning stays only if the subclass sets it again for this
        // frame.
        if (warning != null) {
            warning.setText(null);
        }
    }

    protected boolean isEnableInfoText() {
        return info != null;
    }

    protected void setWarning(int messageId, int color) {
        warning.setText(messageId);
        warning.setTextColor(color);
        warning.setVisibility(View.VISIBLE);
    }

    /** Says what keeps the face from being usable (no face, light, position, distance); true when nothing does. */
    protected boolean checkAndUpdateQualityInfo(Result result) {
        Result.QualityResult quality = result.getQualityResult();
        // The first failing check wins, in this order: no face, lighting, centring, distance. For
        // example, a face that is lit but neither centred nor close enough shows only the centring
        // message.
        int messageId = !result.isFaceFound() ? R.string.face_quality_no_face
                : !quality.isGoodLighting() ? R.string.face_quality_light
                : !quality.isFaceCentered() ? R.string.face_quality_center
                : quality.isFaceTooFar() ? R.string.face_quality_closer : 0;
        // With updates off, the verdict is still returned but the text is left as is.
        if (infoUpdate) {
            info.setText(messageId != 0 ? messageId : R.string.face_quality_good);
        }
        return messageId == 0;
    }

    /** The face is usable and the liveness check is looking at it. */
    protected void updateInfo(Result result) {
        if (infoUpdate) {
            info.setText(R.string.face_liveness_checking);
        }
    }

    protected void vibrate() {
        Vibrator vibrator = requireContext().getSystemService(Vibrator.class);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    protected void startCameraPreview() {
        if (camera != null) {
            // Turns frame analysis back on, undoing setPreviewFrameCapture(false).
            previewFrameCapture = true;
            camera.camera.startPreview();
        }
    }

    protected void stopCameraPreview() {
        if (camera != null) {
            camera.camera.stopPreview();
        }
    }

    protected void stopCapture() {
        if (getController() != null) {
            getController().stopFaceCapture();
        }
    }

    /** While a photo is checked, the info says so and frames no longer change it. */
    protected void onAuthenticateWait(boolean wait) {
        // With wait false, setInfoUpdate makes the info visible again and later frames rewrite it.
        setInfoUpdate(!wait);
        if (wait && info != null) {
            info.setText(R.string.face_verifying);
        }
    }

    /** How far the camera's image is turned from the screen's upright. */
    protected int getCameraRotationDegrees() {
        // 0 without an open camera, so rotate then leaves the image as it is.
        return camera != null ? camera.imageRotation : 0;
    }

    protected void setPreviewFrameCapture(boolean capture) {
        previewFrameCapture = capture;
    }

    protected void enableOverlay(boolean enabled) {
        overlay.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    protected void setInfoUpdate(boolean update) {
        infoUpdate = update;
        if (update && info != null) {
            info.setVisibility(View.VISIBLE);
        }
    }

    /** Turns a camera image upright. */
    protected Bitmap rotate(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(getCameraRotationDegrees());
        // A 90 or 270 degree turn swaps the width and height of the returned bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    protected void hideInfo() {
        info.setVisibility(View.GONE);
    }

    protected void hideQualityIndicator() {
        warning.setVisibility(View.GONE);
    }
}
