/*
 * Palm enrollment screen that records the left palm and then the right. The controller reports
 * progress through the event listener. A saved left palm shows a Continue button that switches the
 * controller to the right palm. A saved right palm, after a one-second delay, stops the preview
 * and completes the capture. Wrong-hand and error events show a message, restore the prompt views
 * and restart the scan. The Skip button follows the same left-then-right path without saving, and
 * onDestroy removes any delayed tasks still pending on the shared handler.
 */
package com.pelmevan.confidentid.fido.fragments.palm;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.palmauthenticator.controller.PalmControllerProtocol;
import com.qualevik.sdk.palmauthenticator.controller.PalmEvent;
import com.qualevik.sdk.palmauthenticator.controller.PalmSide;
import com.qualevik.sdk.palmauthenticator.customViews.CircleAnimationView;
import com.pelmevan.confidentid.fido.R;

public class RegisterPalmFragment extends BasePalmFragment {

    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment, so the
     * delayed runnables below run on that thread.
     */
    private Handler handler = new Handler();

    private Button skipButton;
    private Button continueButton;
    private TextView palmTextView;
    private ImageView palmImageView;
    private TextView resultTextView;
    private FrameLayout scanInfoLayout;
    private CircleAnimationView circleAnimationView;
    private CaptureCompleteListener captureCompleteListener = new DefaultCaptureCompleteListener();
    private PalmControllerProtocol.PalmEventListener palmEventListener = new RegisterPalmEventListener();

    private class RegisterPalmEventListener implements PalmControllerProtocol.PalmEventListener {
        @Override
        public void onPalmEvent(PalmEvent event) {
            switch (event.getType()) {
                // These view calls have no null checks, so this case relies on onCreateView having
                // bound every view.
                case ON_PALM_SAVED:
                    scanView.reDrawGesture(0, 0, 0);
                    scanInfoLayout.setVisibility(View.INVISIBLE);
                    palmTextView.setVisibility(View.INVISIBLE);
                    skipButton.setVisibility(View.INVISIBLE);
                    circleAnimationView.setSuccess(true);
                    // The controller's current side decides the next step. For LEFT, the done text
                    // and Continue button appear and the screen waits for a tap. For RIGHT,
                    // enrollment finishes after a delay.
                    if (getController().getCurrentPalm() == PalmSide.LEFT) {
                        resultTextView.setText(R.string.palm_left_done);
                        continueButton.setVisibility(View.VISIBLE);
                    }
                    if (getController().getCurrentPalm() == PalmSide.RIGHT) {
                        resultTextView.setText(R.string.palm_right_done);
                        // The done text stays on screen for 1000 ms before it is cleared, the
                        // camera is stopped and the capture is completed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resultTextView.setText("");
                                circleAnimationView.clearCircle();
                                stopCameraPreview();
                                onPalmEnrollmentDone();
                            }
                        }, 1000);
                    }
                    break;
                // A wrong hand leaves the controller's current side unchanged, so the restarted
                // scan still expects the same palm.
                case ON_PALM_EXPECTED_RIGHT_GOT_LEFT:
                    showMessage(R.string.palm_enroll_wrong_right, false);
                    resetEnrollmentUI();
                    startPalmScan();
                    break;
                case ON_PALM_EXPECTED_LEFT_GOT_RIGHT:
                    showMessage(R.string.palm_enroll_wrong_left, false);
                    resetEnrollmentUI();
                    startPalmScan();
                    break;
                case ON_ERROR:
                    showMessage(R.string.palm_enroll_failed, false);
                    resetEnrollmentUI();
                    startPalmScan();
                    break;
            }
        }
    }

    /**
     * Completes the capture with the same listener that each scan was started with. Does nothing
     * without a controller.
     */
    private void onPalmEnrollmentDone() {
        if (getController() != null) {
            getController().completeCapture(getCaptureCompleteListener());
        }
    }

    /**
     * Restores only the prompt text and the info layout. The skip button, result text and circle
     * keep their current state.
     */
    private void resetEnrollmentUI() {
        if (palmTextView != null) {
            palmTextView.setVisibility(View.VISIBLE);
        }
        if (scanInfoLayout != null) {
            scanInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipping on the left side waits one second, then switches the controller to the right palm
     * and restarts the scan with the right-palm prompt. Skipping on the right side waits one
     * second, then stops the preview and completes the capture. Any other side leaves the button
     * hidden and does nothing more.
     */
    private View.OnClickListener skipButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            skipButton.setVisibility(View.INVISIBLE);
            circleAnimationView.setSuccess(true);

            if (getController().getCurrentPalm() == PalmSide.LEFT) {
                scanInfoLayout.setVisibility(View.INVISIBLE);
                palmTextView.setVisibility(View.INVISIBLE);
                resultTextView.setText(R.string.palm_skip_left);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        resultTextView.setText("");
                        circleAnimationView.clearCircle();

                        //start palm capture for right
                        getController().setCurrentPalm(PalmSide.RIGHT);
                        resetEnrollmentUI();
                        startPalmScan();
                        palmTextView.setText(R.string.right_palm);
                        palmImageView.setImageResource(R.drawable.right_palm_w);
                    }
                }, 1000);
            } else {
                if (getController().getCurrentPalm() == PalmSide.RIGHT) {
                    resultTextView.setText(R.string.check_enrolled);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resultTextView.setText("");
                            circleAnimationView.clearCircle();
                            stopCameraPreview();
                            onPalmEnrollmentDone();
                        }
                    }, 1000);
                }
            }
        }
    };

    /**
     * Runs the same steps as the delayed skip-left runnable, but also shows the skip button again
     * so the right palm can be skipped too.
     */
    private void startUIForRightPalm() {
        //start palm capture for right
        getController().setCurrentPalm(PalmSide.RIGHT);
        resetEnrollmentUI();
        startPalmScan();
        palmTextView.setText(R.string.right_palm);
        palmImageView.setImageResource(R.drawable.right_palm_w);
        skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * Continue is shown only after a left palm is saved. It clears the result state, removes
     * itself with GONE and moves on to the right palm.
     */
    private View.OnClickListener continueButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resultTextView.setText("");
            circleAnimationView.clearCircle();
            continueButton.setVisibility(View.GONE);
            startUIForRightPalm();
        }
    };

    @Override
    protected CaptureCompleteListener getCaptureCompleteListener() {
        return captureCompleteListener;
    }

    @Override
    protected PalmControllerProtocol.PalmEventListener getPalmEventListener() {
        return palmEventListener;
    }

    /**
     * The layout starts on the left palm, with its prompt and the skip button visible and both
     * click listeners attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daon_register_palm, container, false);
        
        scanRootLayout = view.findViewById(R.id.scanRootLayout);
        setSurfaceView(view.findViewById(R.id.surfaceView));
        scanView = view.findViewById(R.id.scanView);
        palmTextView = view.findViewById(R.id.palmTextView);
        palmTextView.setVisibility(View.VISIBLE);
        palmTextView.setText(R.string.left_palm);
        scanInfoLayout = view.findViewById(R.id.scanInfoLayout);
        skipButton = view.findViewById(R.id.skipButton);
        continueButton = view.findViewById(R.id.continueButton);
        palmImageView = view.findViewById(R.id.palmImageView);
        resultTextView = view.findViewById(R.id.resultTextView);
        circleAnimationView = view.findViewById(R.id.circleAnimationView);
        skipButton.setOnClickListener(skipButtonClickListener);
        continueButton.setOnClickListener(continueButtonClickListener);
        skipButton.setVisibility(View.VISIBLE);
        scanGradientView = view.findViewById(R.id.scanGradientView);
        gradientView = view.findViewById(R.id.gradientView);
        scanCircleGradientView = view.findViewById(R.id.circleGradientView);
        return view;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending delayed runnable, so none of them touches views or
        // the controller after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.palm_enroll_complete;
    }

    @Override
    protected int getCaptureFailedMessageId() {
        return R.string.palm_enroll_failed;
    }

    /**
     * After the base start, the gradient views are refreshed and the prompt views are made visible
     * again.
     */
    @Override
    protected void start() {
        super.start();
        invalidateViews();
        resetEnrollmentUI();
    }
}
