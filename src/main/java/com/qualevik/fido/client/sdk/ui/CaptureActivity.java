/*
 * Hosts one capture. onCreate looks up the CaptureSession named by the intent's capture extra, has
 * it create a controller, and gets the fragment class for the controller's type. It then shows a
 * new instance of that fragment holding the controller. The ended flag records that the outcome is
 * already settled: the lookup failed, set-up failed, the capture ended, or back was pressed. Back
 * presses and onDestroy call session.cancel() only while it is unset.
 */
package com.qualevik.fido.client.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.qualevik.fido.client.sdk.core.impl.CaptureSession;
import com.qualevik.fido.client.sdk.core.impl.ClientComponents;
import com.qualevik.sdk.authenticator.CaptureFragment;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;

/**
 * The capture host: shows the screen that the app's capture fragment factory gives for the authenticator's factor,
 * hands it the authenticator's controller, and closes when the capture ends (after the screen's termination delay)
 * or when the user leaves it, which cancels the operation.
 */
public class CaptureActivity extends BaseUIActivity {

    public static final String EXTRA_CAPTURE = "capture";

    private CaptureSession session;
    private CaptureControllerProtocol controller;
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container has no layout resource, so the generated id is what lets the fragment
        // transaction target it.
        container.setId(View.generateViewId());
        setContentView(container);
        ClientComponents components = ClientComponents.getInstance();
        session = components == null ? null : components.getCapture(getIntent().getStringExtra(EXTRA_CAPTURE));
        if (session == null) {
            // ended is set here so that onDestroy does not call cancel on a null session.
            ended = true;
            finish();
            return;
        }
        try {
            controller = session.createController(this);
            Class<?> fragmentClass = session.getFragmentClass(controller.getType());
            if (fragmentClass == null) {
                throw new IllegalStateException("The app has no capture screen for this authenticator.");
            }
            // The class needs a no-argument constructor and must be a Fragment that implements
            // CaptureFragment. Otherwise the instantiation or the casts throw, and the catch below
            // runs.
            Fragment fragment = (Fragment) fragmentClass.getDeclaredConstructor().newInstance();
            ((CaptureFragment) fragment).setController(controller);
            // commitNow attaches the fragment at once, so getFragments already lists it when
            // onCaptureEnded reads termination delays.
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
        } catch (Exception e) {
            ended = true;
            // Any set-up failure, including a missing screen, is reported through session.fail
            // with the exception's message.
            session.fail(e.getMessage());
            finish();
        }
    }

    /** The capture ended: close once the screen has had time to show its last message. */
    public void onCaptureEnded() {
        ended = true;
        // The largest delay among the shown capture fragments is used. For example, delays of 0
        // and 1500 give 1500 ms; with none, the finish is posted with no delay.
        int delay = 0;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CaptureFragment) {
                delay = Math.max(delay, ((CaptureFragment) fragment).getTerminationDelay());
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, delay);
    }

    @Override
    public void onBackPressed() {
        // Only the first of a back press or a capture end settles the session, so a session that
        // has already ended is not cancelled.
        if (!ended) {
            ended = true;
            session.cancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed for a configuration change, so a
        // rotation does not cancel. Any other finish that is not yet settled cancels here.
        if (!ended && isFinishing()) {
            session.cancel();
        }
        if (controller instanceof BaseCaptureController) {
            ((BaseCaptureController) controller).destroy();
        }
        super.onDestroy();
    }
}
