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
import com.pelmevan.confidentid.fido.databinding.DaonRegisterFaceBinding;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

/**
 * Face enrolment. Without a liveness check the user takes a photo once a usable face is seen, may retake it, and
 * enrols it with Done; with one, the photo the check found live is enrolled as soon as it is.
 */
public class RegisterFaceFragment extends BaseFaceFragment {

    private DaonRegisterFaceBinding binding;
    private ImageView photoView;
    private YUV capturedImage;
    private boolean photoTaken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DaonRegisterFaceBinding.inflate(inflater, container, false);
        binding.takePhotoButton.setOnClickListener(clicked -> {
            if (photoTaken) {
                retakePhoto();
            } else {
                takePhoto();
            }
        });
        binding.doneButton.setOnClickListener(clicked -> enrol(capturedImage));
        return binding.getRoot();
    }

    @Override
    protected void startFaceCapture(int cameraWidth, int cameraHeight,
                                    FaceControllerProtocol.FaceAnalysisListener listener) {
        getController().startFaceCapture(cameraWidth, cameraHeight, listener, new DefaultCaptureCompleteListener());
    }

    @Override
    public void onImageAnalyzed(YUV image, Result result, boolean faceFound) {
        super.onImageAnalyzed(image, result, faceFound);
        if (!isEnableInfoText()) {
            return;
        }
        if (result.hasMask()) {
            setWarning(R.string.face_mask_detected, Color.RED);
        }
        boolean usable = checkAndUpdateQualityInfo(result) && faceFound && !result.hasMask();
        if (getController().isLivenessEnabled()) {
            if (usable) {
                updateInfo(result);
            }
            return;
        }
        if (usable) {
            capturedImage = image;
        }
        binding.takePhotoButton.setVisibility(usable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLivenessEvent(FaceControllerProtocol.LivenessEventInfo livenessEvent) {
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
        setPreviewFrameCapture(false);
        hideInfo();
        hideQualityIndicator();
        enableOverlay(false);
        photoTaken = true;
        binding.takePhotoButton.setText(R.string.photo_retake);
        binding.doneButton.setVisibility(View.VISIBLE);
        photoView = new ImageView(getContext());
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        photoView.setImageBitmap(rotate(capturedImage.toBitmap()));
        binding.preview.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void retakePhoto() {
        if (photoView != null) {
            binding.preview.removeView(photoView);
            photoView = null;
        }
        photoTaken = false;
        capturedImage = null;
        binding.takePhotoButton.setText(R.string.photo_take);
        binding.takePhotoButton.setVisibility(View.GONE);
        binding.doneButton.setVisibility(View.GONE);
        enableOverlay(true);
        setInfoUpdate(true);
        getController().resumeAuthenticationProcessing();
        startCameraPreview();
    }

    private void enrol(YUV image) {
        binding.takePhotoButton.setVisibility(View.GONE);
        binding.doneButton.setVisibility(View.GONE);
        onAuthenticateWait(true);
        getController().enrolImage(image);
    }

    /** A photo that could not be enrolled: the user takes another. */
    @Override
    protected void onRecapture() {
        stopCameraPreview();
        stopCapture();
        retakePhoto();
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.face_enrolled;
    }
}
