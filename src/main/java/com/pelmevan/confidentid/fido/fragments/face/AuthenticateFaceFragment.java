/*
 * Runs face authentication: camera frames reach onImageAnalyzed, which updates quality info, and
 * reach onLivenessEvent when liveness checks are in use. Without liveness the user picks the frame
 * through a take/retake/done button flow. With liveness the image is submitted on its own once
 * every expected liveness type is detected. Both paths call the controller's authenticateImage
 * with a VerifyResultListener, which shows the face, the score or a message. The button handlers
 * and the analysis callback share photoMode and capturedImage.
 */
package com.pelmevan.confidentid.fido.fragments.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.face.RecognitionResult;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;
import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.fragments.BaseCaptureFragment;
import com.pelmevan.confidentid.fido.fragments.Delay;

public class AuthenticateFaceFragment extends BaseFaceFragment {

    /**
     * DETECT until a centered face has been seen, TAKE while the take button is offered, and
     * RETAKE after a photo has been frozen and is waiting for done or retake.
     */
    private enum PhotoMode {
        DETECT, TAKE, RETAKE
    }

    private Button takePhotoButton;
    private Button doneButton;
    private PhotoMode photoMode = PhotoMode.DETECT;
    /**
     * In manual mode this is the most recent centered frame, or the controller's captured image
     * when liveness is on; the done button submits it, and a retake clears it to null.
     */
    private YUV capturedImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.daon_authenticate_face, container, false);

        takePhotoButton = view.findViewById(R.id.takePhotoButton);
        doneButton = view.findViewById(R.id.doneButton);

        // One button serves two roles: in TAKE it freezes the photo, and in any other mode it
        // restarts capture.
        takePhotoButton.setOnClickListener(clickedView ->
        {
            if (photoMode == PhotoMode.TAKE) {
                takePhoto();
            } else {
                retakePhoto();
            }
        });

        doneButton.setOnClickListener(clickedView -> authenticate(capturedImage));

        return view;
    }

    /**
     * Both buttons are hidden first so the user cannot submit twice or retake while the controller
     * verifies the image; the result arrives on VerifyResultListener.
     */
    private void authenticate(YUV yuvImage) {

        if (doneButton != null) {
            doneButton.setVisibility(View.GONE);
        }

        if (takePhotoButton != null) {
            takePhotoButton.setVisibility(View.GONE);
        }

        reportAuthenticationInProgress();
        onAuthenticateWait(true);

        getController().authenticateImage(yuvImage, getCameraRotationDegrees(), new VerifyResultListener());
    }

    @Override
    public void onImageAnalyzed(YUV yuvImage, Result result, boolean faceFound) {
        super.onImageAnalyzed(yuvImage, result, faceFound);

        // With info text disabled the rest is skipped, so the take button never appears and the
        // manual flow cannot start.
        if (!isEnableInfoText()) return;

        if (result.hasMask()) {
            setWarning(R.string.face_mask_detected, Color.RED);
        }

        // Each centered frame overwrites capturedImage, so a photo taken is the newest centered
        // frame. An off-center frame only hides the button and leaves capturedImage and photoMode
        // as they were.
        if (!getController().isLivenessEnabled()) {
            checkAndUpdateQualityInfo(result);
            if (takePhotoButton != null) {
                boolean isCentered = faceFound && result.getQualityResult().isFaceCentered();
                if (isCentered) {
                    capturedImage = yuvImage;
                    takePhotoButton.setVisibility(View.VISIBLE);
                    photoMode = PhotoMode.TAKE;
                } else {
                    takePhotoButton.setVisibility(View.GONE);
                }
            }

        } else {
            // With liveness on, the detailed info changes only when checkAndUpdateQualityInfo
            // returns true.
            if (checkAndUpdateQualityInfo(result)) {
                updateInfo(result);
            }
        }
    }

    @Override
    public void onLivenessEvent(FaceControllerProtocol.LivenessEventInfo livenessEvent) {

        // Events are ignored when no liveness types are expected. Camera and capture are stopped
        // before the event's own image is submitted, so nothing else is captured during
        // verification.
        if (!getController().getExpectedLivenessTypes().isEmpty()) {

            if (livenessEvent.allLivenessTypesDetected()) {
                vibrate();
                stopCameraPreview();
                stopCapture();

                // The short termination delays keep the fragment and activity on screen long
                // enough to read the shown score or face.
                if (getController().isShowScore() || getController().isShowFace()) {
                    setFragmentTerminationDelay(Delay.SHORT);
                    setParentActivityTerminationDelay(Delay.SHORT);
                }

                reportAuthenticationInProgress();
                onAuthenticateWait(true);

                getController().authenticateImage(livenessEvent.getImage(), getCameraRotationDegrees(), new VerifyResultListener());
            }
        }
    }

    /**
     * The capture is stopped before resumeAuthenticationProcessing starts it again, so processing
     * restarts from a stopped state.
     */
    @Override
    protected void onRecapture() {
        stopCameraPreview();
        stopCapture();
        resumeAuthenticationProcessing();
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.face_verify_complete;
    }

    @Override
    protected int getCaptureWarningMessageId() {
        return R.string.face_verify_warning;
    }

    @Override
    protected int getCaptureFailedMessageId() {
        return R.string.face_verify_failed;
    }

    /**
     * Used after a successful match when the face is not to be shown; it turns off frame capture
     * and empties the R.id.layout container.
     */
    protected void removePreview() {
        setPreviewFrameCapture(false);

        //Remove all views from the layout
        if (getActivity() != null) {
            ViewGroup layout = getActivity().findViewById(R.id.layout);

            if (layout != null) {
                layout.removeAllViews();
            }
        }
    }

    protected void reportAuthenticationInProgress() {
        showMessage(R.string.face_verify, false);
    }

    /**
     * Shared by recapture and retake: overlay, info updates and controller processing are turned
     * back on before the camera preview restarts.
     */
    protected void resumeAuthenticationProcessing() {
        enableOverlay(true);
        setInfoUpdate(true);
        getController().resumeAuthenticationProcessing();
        startCameraPreview();
    }

    /**
     * The rotated bitmap fills the preview with a 5-pixel margin, and a verified tick is laid over
     * its bottom-end corner.
     */
    protected void setPreviewImage(final Bitmap previewImage) {
        //Ensure preview frame capture is switched off.
        setPreviewFrameCapture(false);

        if (getActivity() != null) {
            ViewGroup preview = getActivity().findViewById(R.id.preview);

            if (preview != null) {
                //Create the image view that will hold the image
                ImageView imageView = new ImageView(getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                params.setMargins(5, 5, 5, 5);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(rotate(previewImage));

                //Create the tick image view
                ImageView tickImageView = new ImageView(getActivity());
                FrameLayout.LayoutParams tickParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.END);
                tickImageView.setLayoutParams(tickParams);
                tickImageView.setImageResource(R.mipmap.verified);

                //Add the image and tick to the UI
                preview.addView(imageView);
                preview.addView(tickImageView);
            }
        }
    }

    /**
     * The analysis listener gets frame callbacks, and VerifyCompleteListener gets the capture
     * completion.
     */
    @Override
    protected void startFaceCapture(int cameraWidth, int cameraHeight, FaceControllerProtocol.FaceAnalysisListener listener) {
        getController().startFaceCapture(cameraWidth, cameraHeight, listener, new VerifyCompleteListener());
    }

    /**
     * Everything live is stopped and hidden so the frozen photo stays on screen; the mode becomes
     * RETAKE, so the next button press retakes.
     */
    private void takePhoto() {
        stopCapture();
        stopCameraPreview();
        hideInfo();
        hideQualityIndicator();
        enableOverlay(false);
        photoMode = PhotoMode.RETAKE;

        if (takePhotoButton != null) {
            takePhotoButton.setText(R.string.photo_retake);
        }

        if (doneButton != null) {
            doneButton.setVisibility(View.VISIBLE);
        }

        // With liveness on, onImageAnalyzed never stores frames, so the image has to come from the
        // controller here.
        if (getController().isLivenessEnabled()) {
            if(getController()!=null) {
                capturedImage = getController().captureImage();
            }
        }

        setPreviewImage(capturedImage.toBitmap());
    }

    /**
     * The mode goes back to DETECT and the take button stays hidden until onImageAnalyzed sees a
     * centered face again.
     */
    private void retakePhoto() {
        resumeAuthenticationProcessing();
        capturedImage = null;
        photoMode = PhotoMode.DETECT;

        if (takePhotoButton != null) {
            takePhotoButton.setVisibility(View.GONE);
            takePhotoButton.setText(R.string.photo_take);
        }

        if (doneButton != null) {
            doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * A verifyResult of 0 shows the grayscale verify image, or clears the preview when the face is
     * hidden. With show-score on, the score and recognition threshold are put into the success or
     * failure message; a failure without show-score shows nothing here.
     */
    private class VerifyResultListener implements FaceControllerProtocol.VerifyResultListener {

        @Override
        public void onVerifyResult(int verifyResult, RecognitionResult recognitionResult, YUV verifyImage) {
            //A result of 0 indicates a successful match
            if (verifyResult == 0) {
                if (getController().isShowFace()) {
                    setPreviewImage(verifyImage.toGrayscale());
                } else {
                    removePreview();
                }

                if (getController().isShowScore()) {
                    String stringMessage =
                        getString(R.string.face_verify_complete_with_score,
                            recognitionResult.getScore(),
                            getController().getRecognitionThreshold());

                    showMessage(stringMessage, false);

                } else {
                    if (getController().isShowFace()) {
                        showMessage(R.string.face_verify_complete, false);
                    }
                }
            } else {
                if (getController().isShowScore()) {
                    String stringMessage =
                        getString(
                            R.string.face_verify_failed_with_score,
                            recognitionResult.getScore(),
                            getController().getRecognitionThreshold());

                    showMessage(stringMessage, false);
                }
            }
        }
    }

    /**
     * Only the mismatch message is replaced, with the face-did-not-match string; the rest of the
     * completion handling stays with DefaultCaptureCompleteListener.
     */
    protected class VerifyCompleteListener extends BaseCaptureFragment.DefaultCaptureCompleteListener {

        @Override
        protected String getAuthenticationErrorMessage(CaptureCompleteResult result) {
            String errorMessage = getResources().getString(R.string.face_did_not_match);
            return errorMessage;
        }
    }
}
