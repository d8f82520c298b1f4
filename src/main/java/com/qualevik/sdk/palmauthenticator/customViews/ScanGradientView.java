/*
 * Draws a light band that runs from just above the view to just below it every two seconds,
 * redrawing on each frame.
 */
package com.qualevik.sdk.palmauthenticator.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A band of light that sweeps down the camera preview again and again while the palm is scanned.
 */
public class ScanGradientView extends View {

    private static final long SWEEP_MILLIS = 2000;
    private static final int LIGHT = Color.argb(120, 255, 255, 255);

    private final Paint paint = new Paint();

    public ScanGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float band = getHeight() / 6f;
        // The band starts fully above the view (top = -band) and ends at the bottom edge. Example:
        // a height of 600 gives a band of 100; at 500 ms into the cycle, top = 0.25 * 700 - 100 =
        // 75.
        float top = (SystemClock.uptimeMillis() % SWEEP_MILLIS) / (float) SWEEP_MILLIS * (getHeight() + band) - band;
        paint.setShader(new LinearGradient(0, top, 0, top + band, Color.TRANSPARENT, LIGHT, Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, getWidth(), top + band, paint);
        // Asks for the next frame, so the band keeps moving as long as the view is drawn.
        postInvalidateOnAnimation();
    }
}
