/*
 * Shared camera and palm-capture handling for the palm screens. Subclasses bind views in
 * onCreateView and supply the capture-complete and palm-event listeners. onActivityCreated picks
 * the camera facing from the controller, builds a camera preview and registers the event listener,
 * and onDestroy unregisters it. start checks camera permission and, once it is granted, starts the
 * palm capture and then the preview; stop halts both. The answer to the permission request is
 * kept, so a later start after a denial ends the capture with an error instead of asking again.
 */
package com.pelmevan.confidentid.fido.fragments.palm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.palmauthenticator.controller.PalmControllerProtocol;
import com.qualevik.sdk.palmauthenticator.controller.camera.BaseCameraPreview;
import com.qualevik.sdk.palmauthenticator.controller.camera.CameraPreview;
import com.qualevik.sdk.palmauthenticator.controller.camera.CameraPreviewNew;
import com.qualevik.sdk.palmauthenticator.controller.camera.CameraPreviewOld;
import com.qualevik.sdk.palmauthenticator.customViews.GradientView;
import com.qualevik.sdk.palmauthenticator.customViews.ScanCircleGradientView;
import com.qualevik.sdk.palmauthenticator.customViews.ScanGradientView;
import com.qualevik.sdk.palmauthenticator.customViews.ScanView;
import com.qualevik.sdk.palmauthenticator.util.BaseUtil;
import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.fragments.BaseCaptureFragment;

public abstract class  BasePalmFragment extends BaseCaptureFragment {

    /**
     * Request code that lets onRequestPermissionsResult tell this camera request apart from
     * requests it forwards to the superclass.
     */
    private static final int REQUEST_PERMISSIONS = 34;

    /**
     * Set true when checkPermissions returns true or when the request is granted. Nothing in this
     * class sets it back to false.
     */
    private boolean cameraPermissionGranted;
    protected CameraPreview cameraPreview = null;
    private TextureView surfaceView;
    protected FrameLayout scanRootLayout;
    protected GradientView gradientView;
    protected ScanCircleGradientView scanCircleGradientView;
    protected ScanGradientView scanGradientView;
    protected ScanView scanView = null;
    /**
     * Null until the user answers the permission request. After that, GRANTED or DENIED decides
     * what start does.
     */
    private ExplicitPermission explicitCameraPermission = null;

    /**
     * Only a full Camera2 support level gets CameraPreviewNew. Partial Camera2, no Camera2 access
     * and any other level get CameraPreviewOld. Both previews receive the surface view and scan
     * view bound by the subclass, so this must run after onCreateView.
     */
    private CameraPreview getCameraPreview() {
        CameraPreview preview; 
        switch (BaseCameraPreview.getCameraSupportLevel(getActivity())){
            case CAMERA2_FULL:
                preview = new CameraPreviewNew(getContext(), surfaceView, scanView, getController());
                break;
            case CAMERA2_NON_FULL:
            case NO_CAMERA2_ACCESS:
            default:
                preview = new CameraPreviewOld(getContext(), surfaceView, scanView, getController());
                break;
        }
        return preview;

    }

    /**
     * Gives the scan root layout the screen width and a height of about four thirds of it. For
     * example, a width of 1080 gives (int) 1439.64, which is 1439.
     */
    private void init() {
        BaseUtil.initScreenSize(getContext());
        if (scanRootLayout != null) {
            ViewGroup.LayoutParams layoutParams = scanRootLayout.getLayoutParams();
            layoutParams.width = BaseUtil.screenWidth;
            layoutParams.height = (int) (BaseUtil.screenWidth * 1.333F);
            scanRootLayout.setLayoutParams(layoutParams);
        }
    }
    /**
     * Process the Android permission request response to determine if permission has been granted.
     *
     * @param grantResults The security permissions granted by the user.
     * @return A flag indicating whether all required permissions have been granted by the user.
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        // Verify that each required permission has been granted
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each gradient view the subclass bound is redrawn and re-laid out; unbound ones are skipped.
     */
    protected void invalidateViews() {
        if (gradientView != null) {
            gradientView.invalidate();
            gradientView.requestLayout();
        }
        if (scanGradientView != null) {
            scanGradientView.invalidate();
            scanGradientView.requestLayout();
        }
        if (scanCircleGradientView != null) {
            scanCircleGradientView.invalidate();
            scanCircleGradientView.requestLayout();
        }
    }

    protected abstract CaptureCompleteListener getCaptureCompleteListener();

    protected abstract PalmControllerProtocol.PalmEventListener getPalmEventListener();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a controller nothing is set up here, so cameraPreview stays null and
        // startCameraPreview later does nothing.
        if (getController() != null) {
            // DEFAULT_CAMERA is a static field on the utility class, so this choice is global. It
            // is set before the preview is created below.
            if (getController().isUseFrontCamera()) {
                BaseUtil.DEFAULT_CAMERA = BaseUtil.CameraFacing.FRONT;
            } else {
                BaseUtil.DEFAULT_CAMERA = BaseUtil.CameraFacing.BACK;
            }

            // The preview is built only once per fragment instance and kept across later calls.
            if (cameraPreview == null) cameraPreview = getCameraPreview();
            if (getController() != null) {
                getController().registerPalmEventListener(getPalmEventListener());
            }
            init();
        }
    }

    @Override
    public void onDestroy() {
        // Asks the controller to discard registration models that were not saved. It then
        // unregisters the same listener instance registered in onActivityCreated.
        if (getController() != null) {
            getController().clearUnsavedRegistrationModels();
            getController().unregisterPalmEventListener(getPalmEventListener());
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // Only this class's camera request is handled here; other request codes go to the
        // superclass.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (verifyPermissions(grantResults)) {
                explicitCameraPermission = ExplicitPermission.GRANTED;
                cameraPermissionGranted = true;
            } else {
                // The denial is remembered, and the capture ends with error code 1 and the
                // access-denied message. A later start sees DENIED and fails the same way.
                explicitCameraPermission = ExplicitPermission.DENIED;
                AuthenticatorError error = new AuthenticatorError(1,
                        getString(R.string.palm_camera_access_denied));
                completeCaptureWithError(error);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void setSurfaceView(TextureView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Narrows the accepted controller type to PalmControllerProtocol, matching the cast in
     * getController.
     */
    public void setController(PalmControllerProtocol protocol) {
        super.setController(protocol);
    }

    @Override
    protected void start() {
        super.start();

        // First start: the flag is set only if checkPermissions returns true. Otherwise no preview
        // starts in this call, and the flag is set later by onRequestPermissionsResult.
        if (explicitCameraPermission == null) {
            if (checkPermissions(Manifest.permission.CAMERA, REQUEST_PERMISSIONS)) {
                cameraPermissionGranted = true;
            }
        } else if (explicitCameraPermission != ExplicitPermission.GRANTED) {
            if (getController() != null) {
                AuthenticatorError error = new AuthenticatorError(1,
                        getString(R.string.palm_camera_access_denied));
                getController().completeCaptureWithError(error);
            }
        }
        
        if (cameraPermissionGranted){
            startCameraPreview();
        }
    }

    /**
     * The palm capture is started before the camera preview. With no preview, neither one starts.
     */
    protected void startCameraPreview() {
        if (cameraPreview != null) {
            startPalmScan();
            cameraPreview.startPreview();
        }
    }
    protected void startPalmScan() {
        if (getController() != null) getController().startPalmCapture(getCaptureCompleteListener());
    }

    @Override
    protected void stop() {
        stopCameraPreview();
    }

    /**
     * Preview and capture are stopped only when both a controller and a preview exist.
     */
    protected void stopCameraPreview() {
        if (getController() != null) {
            if(cameraPreview != null) {
                cameraPreview.stopPreview();
                getController().stopPalmCapture();
            }
        }
    }

    /**
     * The cast expects the stored controller to be a PalmControllerProtocol; any other type throws
     * ClassCastException.
     */
    @Override
    public PalmControllerProtocol getController() {
        return (PalmControllerProtocol) super.getController();
    }
}
