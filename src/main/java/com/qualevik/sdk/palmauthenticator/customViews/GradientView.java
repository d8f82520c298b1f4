/*
 * Draws a dark shade at the top and bottom of the preview that fades to clear towards the middle.
 */
package com.qualevik.sdk.palmauthenticator.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shades the top and bottom of the camera preview, so that the middle where the palm goes stands out.
 */
public class GradientView extends View {

    private static final int SHADE = Color.argb(160, 0, 0, 0);

    private final Paint paint = new Paint();

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on each size change because the gradient runs in pixels. For a height of 800 it
        // fades from dark at 0 to clear at 200, stays clear to 600, and darkens again to 800.
        paint.setShader(new LinearGradient(0, 0, 0, h, new int[]{SHADE, Color.TRANSPARENT, Color.TRANSPARENT, SHADE},
                new float[]{0f, 0.25f, 0.75f, 1f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
