/*
 * Veils the preview outside a round window centred in the view, with a soft edge.
 */
package com.qualevik.sdk.palmauthenticator.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Veils the camera preview outside a round window in its middle, where the palm is to be held.
 */
public class ScanCircleGradientView extends View {

    private static final int VEIL = Color.argb(180, 0, 0, 0);

    private final Paint paint = new Paint();

    public ScanCircleGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 45% of the shorter side, at least 1, since RadialGradient rejects a radius of 0. For
        // 1000 x 800 the radius is 360: clear out to 324, fading to the veil at 360, and CLAMP
        // keeps the veil beyond.
        float radius = Math.max(1, Math.min(w, h) * 0.45f);
        paint.setShader(new RadialGradient(w / 2f, h / 2f, radius, new int[]{Color.TRANSPARENT, Color.TRANSPARENT,
                VEIL}, new float[]{0f, 0.9f, 1f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
