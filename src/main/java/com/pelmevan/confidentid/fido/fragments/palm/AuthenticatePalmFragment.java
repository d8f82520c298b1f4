/*
 * Palm verification screen built on the shared palm base fragment. onCreateView binds the layout's
 * views into the base class fields. The base class starts the camera preview and palm capture, and
 * the controller then reports back through the event listener below. Every result or timeout event
 * stops the preview and capture first, then updates the scan view, circle animation and result
 * text, or shows a timeout message. onRecapture clears that result state and starts the preview
 * again, which also restarts the palm capture.
 */
package com.pelmevan.confidentid.fido.fragments.palm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.palmauthenticator.controller.PalmAuthenticationResult;
import com.qualevik.sdk.palmauthenticator.controller.PalmControllerProtocol;
import com.qualevik.sdk.palmauthenticator.controller.PalmEvent;
import com.qualevik.sdk.palmauthenticator.controller.PalmLivenessCheckResult;
import com.qualevik.sdk.palmauthenticator.customViews.CircleAnimationView;
import com.pelmevan.confidentid.fido.R;

public class AuthenticatePalmFragment extends BasePalmFragment {

    private TextView resultTextView;
    private CircleAnimationView circleAnimationView;
    private CaptureCompleteListener captureCompleteListener = new DefaultCaptureCompleteListener();
    /**
     * Both listeners are created once per fragment, so the event listener the base class registers
     * in onActivityCreated is the same instance it unregisters in onDestroy.
     */
    private PalmControllerProtocol.PalmEventListener palmEventListener = new AuthenticatePalmEventListener();

    private class AuthenticatePalmEventListener implements PalmControllerProtocol.PalmEventListener {
        @Override
        public void onPalmEvent(PalmEvent event) {
            // Event types without a case here pass through the switch with no effect.
            switch (event.getType()) {
                case ON_LIVENESS_STARTED:
                    reportLivenessStarted();
                    break;
                case ON_LIVENESS_CHECK_RESULT:

                    // stopCameraPreview also stops the controller's palm capture, so both camera
                    // and capture are halted before the result is drawn.
                    stopCameraPreview();
                    // The payload is cast according to the event type, a liveness result here and
                    // an authentication result below, so a payload of another type would throw
                    // ClassCastException.
                    PalmLivenessCheckResult livenessResult = (PalmLivenessCheckResult) event.getData();
                    if(livenessResult.isSuccess())
                        reportSuccess();
                    else
                        reportFailure();
                    break;
                case ON_AUTHENTICATION_COMPLETED:
                    stopCameraPreview();
                    PalmAuthenticationResult authResult = (PalmAuthenticationResult) event.getData();
                    // A non-matching result is shown the same way as a failed liveness check or an
                    // ON_ERROR event.
                    if (authResult.isMatch()) {
                        reportSuccess();
                    } else {

                        reportFailure();
                    }
                    break;
                case ON_ERROR:

                    stopCameraPreview();
                    reportFailure();
                    break;
                // The two timeouts report through showMessage with false instead of setting the
                // circle's success state.
                case ON_LIVENESS_TIMEOUT:
                    stopCameraPreview();
                    reportLivenessTimeout();
                    break;
                case ON_TIMEOUT:
                    stopCameraPreview();
                    reportTimeout();
                    break;
            }
        }
    }


    /**
     * Each bound view is updated independently, and views left unbound are skipped. The result
     * text is faded to full opacity after its string is set.
     */
    private void reportSuccess() {
        if (scanView != null) {
            scanView.clear(true);
        }

        if (circleAnimationView != null) {
            circleAnimationView.setSuccess(true);
        }

        if (resultTextView != null) {
            resultTextView.setText(R.string.check_success);
            resultTextView.animate().alpha(1).start();
        }
    }

    private void reportFailure() {
        if (scanView != null) {
            scanView.clear(true);
        }

        if (circleAnimationView != null) {
            circleAnimationView.setSuccess(false);
        }

        if (resultTextView != null) {
            resultTextView.setText(R.string.check_failure);
            resultTextView.animate().alpha(1).start();
        }
    }

    private void reportTimeout() {
        showMessage(R.string.palm_verify_timeout, false);
    }

    private void reportLivenessTimeout() {
        showMessage(R.string.palm_liveness_timeout, false);
    }

    /**
     * Liveness step: clears the scan overlay, switches the circle to its first-step colour and
     * prompts the user to make a fist.
     */
    private void reportLivenessStarted() {
        if (scanView != null) {
            scanView.clear(true);
        }

        if (circleAnimationView != null) {
            circleAnimationView.setFistStepColor();
        }

        if (resultTextView != null) {
            resultTextView.setText(R.string.make_fist);
            resultTextView.animate().alpha(1).start();
        }
    }

    @Override
    protected CaptureCompleteListener getCaptureCompleteListener() {
        return captureCompleteListener;
    }

    @Override
    protected PalmControllerProtocol.PalmEventListener getPalmEventListener() {
        return palmEventListener;
    }

    /**
     * The base class fields are bound here because the fragment lifecycle calls onCreateView
     * before onActivityCreated, where the base class sizes scanRootLayout and builds the preview
     * from surfaceView and scanView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daon_authenticate_palm, container, false);
        
        scanRootLayout = view.findViewById(R.id.scanRootLayout);
        setSurfaceView(view.findViewById(R.id.surfaceView));
        resultTextView = view.findViewById(R.id.resultTextView);
        scanView = view.findViewById(R.id.scanView);
        circleAnimationView = view.findViewById(R.id.circleAnimationView);
        scanGradientView = view.findViewById(R.id.scanGradientView);
        gradientView = view.findViewById(R.id.gradientView);
        scanCircleGradientView = view.findViewById(R.id.circleGradientView);
        return view;
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.palm_verify_complete;
    }

    @Override
    protected int getCaptureFailedMessageId() {
        return R.string.palm_verify_failed;
    }

    @Override
    protected int getCaptureWarningMessageId() {
        return R.string.palm_verify_warning;
    }

    /**
     * Clears the circle and the result text, then restarts. startCameraPreview starts the palm
     * capture before the preview and does nothing if no preview was built.
     */
    @Override
    protected void onRecapture() {
        if (circleAnimationView != null) {
            circleAnimationView.clearCircle();
        }

        if (resultTextView != null) {
            resultTextView.setText("");
        }

        startCameraPreview();
    }

    /**
     * The gradient views are invalidated after the base start, so they redraw and re-measure once
     * permission handling and the preview start have run.
     */
    @Override
    protected void start() {
        super.start();
        invalidateViews();
    }

    @Override
    protected void startPalmScan() {
        // The scan view's gesture is redrawn with all-zero arguments before every capture start,
        // including restarts from onRecapture.
        if (scanView != null) scanView.reDrawGesture(0, 0, 0);
        super.startPalmScan();
    }
}
