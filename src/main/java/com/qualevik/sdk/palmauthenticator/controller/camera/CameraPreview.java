/*
 * Lifecycle contract for a camera preview: start, stop and final teardown.
 */
package com.qualevik.sdk.palmauthenticator.controller.camera;

public interface CameraPreview {
    public void startPreview();

    public void stopPreview();

    public void destroyPreview();
}
