/*
 * Checks that the barcode capture layout's preview does not open a camera when start(...) is
 * called, but only once surfaceCreated(...) fires on its surface. It also checks that the preview
 * size then picked is 640x480 for a 1024x768 request, and that the graphic overlay records that
 * size turned to portrait, 480 wide by 640 high. Laying out the preview then sizes the overlay to
 * that ratio.
 */
package com.pelmevan.confidentid.fido.barcode.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelmevan.confidentid.fido.databinding.ActivityBarcodeCaptureBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The barcode capture layout's preview: it starts its camera source once the surface exists and sizes the overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSourcePreviewTest {

    @Test
    public void thePreviewStartsOnACameraSourceAndSizesItsOverlay() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without camera info for id 0, CameraSource would find no back-facing camera to open.
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBarcodeCaptureBinding binding = ActivityBarcodeCaptureBinding.inflate(activity.getLayoutInflater());
        CameraSource source = new CameraSource(Camera.CameraInfo.CAMERA_FACING_BACK, 1024, 768);

        binding.preview.start(source, binding.graphicOverlay);
        assertNull("no camera before the surface exists", source.getPreviewSize());
        SurfaceView surface = (SurfaceView) binding.preview.getChildAt(0);
        // The fake surface holder never creates a surface, so surfaceCreated is fired on each
        // registered callback by hand; that is what makes the preview open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }

        // the supported size nearest 1024x768, shown portrait on the overlay
        assertEquals(640, source.getPreviewSize().getWidth());
        assertEquals(480, source.getPreviewSize().getHeight());
        // The overlay holds the preview size with width and height swapped, because it is shown in
        // portrait.
        assertEquals(480, binding.graphicOverlay.mPreviewWidth);
        assertEquals(640, binding.graphicOverlay.mPreviewHeight);
        // With a width of 480 available, keeping the overlay's 480:640 ratio gives a height of
        // 640, not the 1000 offered.
        binding.preview.layout(0, 0, 480, 1000);
        assertEquals(480, binding.graphicOverlay.getWidth());
        assertEquals(640, binding.graphicOverlay.getHeight());
    }
}
