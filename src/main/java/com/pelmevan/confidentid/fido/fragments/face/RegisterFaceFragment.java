/*
 * Enrols a face through the controller. Without a liveness check, each frame that is usable
 * (quality good, face found, no mask) is kept as capturedImage and shows the take-photo button.
 * takePhoto freezes the camera and analysis and shows the upright photo with Retake and Done; Done
 * enrols the kept image and Retake restores live capture. With a liveness check, the button never
 * shows, and the event image is enrolled once all expected liveness types are detected. A failed
 * enrolment attempt arrives through onRecapture and goes back to live capture.
 */
package com.pelmevan.confidentid.fido.fragments.face;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmevan.confidentid.fido.R;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

/**
 * Face enrolment. Without a liveness check the user takes a photo once a usable face is seen, may retake it, and
 * enrols it with Done; with one, the photo the check found live is enrolled as soon as it is.
 */
public class RegisterFaceFragment extends BaseFaceFragment {

    private Button takePhotoButton;
    private Button doneButton;
    private FrameLayout preview;
    private ImageView photoView;
    /**
     * The last usable frame; Done enrols this one.
     */
    private YUV capturedImage;
    /**
     * Decides whether the shared button takes a photo or retakes it.
     */
    private boolean photoTaken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daon_register_face, container, false);
        takePhotoButton = view.findViewById(R.id.takePhotoButton);
        doneButton = view.findViewById(R.id.doneButton);
        preview = view.findViewById(R.id.preview);
        takePhotoButton.setOnClickListener(clicked -> {
            if (photoTaken) {
                retakePhoto();
            } else {
                takePhoto();
            }
        });
        doneButton.setOnClickListener(clicked -> enrol(capturedImage));
        return view;
    }

    @Override
    protected void startFaceCapture(int cameraWidth, int cameraHeight,
                                    FaceControllerProtocol.FaceAnalysisListener listener) {
        // The default listener shows the messages and calls onRecapture after a failed attempt.
        getController().startFaceCapture(cameraWidth, cameraHeight, listener, new DefaultCaptureCompleteListener());
    }

    @Override
    public void onImageAnalyzed(YUV image, Result result, boolean faceFound) {
        super.onImageAnalyzed(image, result, faceFound);
        if (!isEnableInfoText()) {
            return;
        }
        // Set after super cleared the warning, so it lasts only while the mask is seen.
        if (result.hasMask()) {
            setWarning(R.string.face_mask_detected, Color.RED);
        }
        // The quality check runs first, so the info text is updated even when a mask blocks the
        // frame.
        boolean usable = checkAndUpdateQualityInfo(result) && faceFound && !result.hasMask();
        // With liveness on, the photo button is never shown; enrolment comes from onLivenessEvent.
        if (getController().isLivenessEnabled()) {
            if (usable) {
                updateInfo(result);
            }
            return;
        }
        if (usable) {
            // An unusable frame hides the button but keeps the last usable image.
            capturedImage = image;
        }
        takePhotoButton.setVisibility(usable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLivenessEvent(FaceControllerProtocol.LivenessEventInfo livenessEvent) {
        // An empty list of expected liveness types never leads to enrolment here.
        if (!getController().getExpectedLivenessTypes().isEmpty() && livenessEvent.allLivenessTypesDetected()) {
            vibrate();
            stopCameraPreview();
            stopCapture();
            enrol(livenessEvent.getImage());
        }
    }

    private void takePhoto() {
        stopCapture();
        stopCameraPreview();
        // Frames stop reaching the controller, so capturedImage stays the photo shown.
        setPreviewFrameCapture(false);
        hideInfo();
        hideQualityIndicator();
        enableOverlay(false);
        photoTaken = true;
        takePhotoButton.setText(R.string.photo_retake);
        doneButton.setVisibility(View.VISIBLE);
        photoView = new ImageView(getContext());
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only the displayed bitmap is turned upright; the YUV image enrolled is left as the
        // camera gave it.
        photoView.setImageBitmap(rotate(capturedImage.toBitmap()));
        preview.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void retakePhoto() {
        if (photoView != null) {
            preview.removeView(photoView);
            photoView = null;
        }
        photoTaken = false;
        // Cleared so Done cannot enrol the old photo; the button reappears with the next usable
        // frame.
        capturedImage = null;
        takePhotoButton.setText(R.string.photo_take);
        takePhotoButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        enableOverlay(true);
        setInfoUpdate(true);
        // Processing resumes before startCameraPreview turns frame analysis back on.
        getController().resumeAuthenticationProcessing();
        startCameraPreview();
    }

    private void enrol(YUV image) {
        takePhotoButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        // The info shows that the photo is being verified, and later frames do not overwrite it.
        onAuthenticateWait(true);
        getController().enrolImage(image);
    }

    /** A photo that could not be enrolled: the user takes another. */
    @Override
    protected void onRecapture() {
        // The preview and capture are stopped first, then retakePhoto restarts both.
        stopCameraPreview();
        stopCapture();
        retakePhoto();
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.face_enrolled;
    }
}
