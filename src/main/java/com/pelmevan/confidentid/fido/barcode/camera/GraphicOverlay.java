package com.pelmevan.confidentid.fido.barcode.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A transparent layer laid over the camera preview, told the preview's size and the camera's facing so that what
 * is drawn over the preview can be placed on it; the app draws nothing on it.
 */
public class GraphicOverlay extends View {
    int mPreviewWidth;
    int mPreviewHeight;
    int mFacing;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the size of the preview as shown (portrait: the short side is the width) and the camera's facing. */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mFacing = facing;
        postInvalidate();
    }

    /** Removes what was drawn over the preview. */
    public void clear() {
        postInvalidate();
    }
}
