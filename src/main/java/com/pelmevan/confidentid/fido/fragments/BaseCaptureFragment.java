package com.pelmevan.confidentid.fido.fragments;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.qualevik.sdk.authenticator.CaptureFragment;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;

/**
 * The base of the app's capture screens. The SDK's capture host hands it the controller; the screen starts the
 * capture when it is shown and stops it when it is hidden, and tells the host how long to stay open after the
 * capture ends.
 */
public abstract class BaseCaptureFragment extends Fragment implements CaptureFragment {

    protected enum ExplicitPermission {
        GRANTED, DENIED
    }

    private CaptureControllerProtocol controller;
    private int parentActivityTerminationDelay;
    private int fragmentTerminationDelay;

    @Override
    public void setController(CaptureControllerProtocol controller) {
        this.controller = controller;
    }

    public CaptureControllerProtocol getController() {
        return controller;
    }

    /** Starts (or restarts) the capture; called each time the screen is shown. */
    protected void start() {
    }

    /** Stops the capture; called when the screen is hidden. */
    protected abstract void stop();

    @Override
    public void onResume() {
        super.onResume();
        start();
    }

    @Override
    public void onPause() {
        stop();
        super.onPause();
    }

    public void setParentActivityTerminationDelay(int millis) {
        parentActivityTerminationDelay = millis;
    }

    public void setFragmentTerminationDelay(int millis) {
        fragmentTerminationDelay = millis;
    }

    @Override
    public int getTerminationDelay() {
        return Math.max(parentActivityTerminationDelay, fragmentTerminationDelay);
    }

    /** Whether the permission is granted; if not, asks for it (the answer comes to onRequestPermissionsResult). */
    protected boolean checkPermissions(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    protected void completeCaptureWithError(AuthenticatorError error) {
        getController().completeCaptureWithError(error);
    }

    protected void showMessage(int messageId, boolean longDuration) {
        showMessage(getString(messageId), longDuration);
    }

    protected void showMessage(String message, boolean longDuration) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /** The messages shown when a capture succeeds, fails an attempt or fails; 0 shows none. */
    protected int getCaptureSuccessMessageId() {
        return 0;
    }

    protected int getCaptureWarningMessageId() {
        return 0;
    }

    protected int getCaptureFailedMessageId() {
        return 0;
    }

    /** Lets the user try again after a failed attempt. */
    protected void onRecapture() {
    }

    /**
     * Shows how a capture ended: the success message, the reason of a failed attempt (then the user tries again),
     * or the reason the capture failed.
     */
    public class DefaultCaptureCompleteListener implements CaptureCompleteListener {

        @Override
        public void onCaptureComplete(CaptureCompleteResult result) {
            if (result.isSuccess()) {
                if (getCaptureSuccessMessageId() != 0) {
                    showMessage(getCaptureSuccessMessageId(), false);
                }
            } else if (BaseCaptureController.ATTEMPT_FAILED.equals(result.getType())) {
                showMessage(getCaptureWarningMessageId() != 0 ? getString(getCaptureWarningMessageId())
                        : getAuthenticationErrorMessage(result), false);
                onRecapture();
            } else {
                showMessage(getAuthenticationErrorMessage(result), false);
            }
        }

        protected String getAuthenticationErrorMessage(CaptureCompleteResult result) {
            if (result.getError() != null && result.getError().getMessage() != null) {
                return result.getError().getMessage();
            }
            return getCaptureFailedMessageId() != 0 ? getString(getCaptureFailedMessageId()) : "";
        }
    }
}
