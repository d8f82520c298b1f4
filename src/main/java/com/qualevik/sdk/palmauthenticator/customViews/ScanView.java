package com.qualevik.sdk.palmauthenticator.customViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the ring around the palm the engine found, over the camera preview. The previews keep the palm's centre in
 * frame pixels in centerX / centerY to tell whether the palm has moved.
 */
public class ScanView extends View {

    public float centerX;
    public float centerY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float ringX;
    private float ringY;
    private float ringRadius;
    private ValueAnimator fade;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /** Draws the ring at (x, y) with radius r in view pixels; a radius of 0 draws none. */
    public void reDrawGesture(float x, float y, float r) {
        ringX = x;
        ringY = y;
        ringRadius = r;
        invalidate();
    }

    /** Erases the ring, fading it out when animate is set (a fade already under way goes on). */
    public void clear(boolean animate) {
        if (!animate || ringRadius == 0) {
            disableClear();
            reDrawGesture(0, 0, 0);
            return;
        }
        if (fade != null) {
            return;
        }
        fade = ValueAnimator.ofInt(255, 0).setDuration(200);
        fade.addUpdateListener(animation -> {
            paint.setAlpha((Integer) animation.getAnimatedValue());
            if (animation.getAnimatedFraction() == 1f) {
                fade = null;
                ringRadius = 0;
                paint.setAlpha(255);
            }
            invalidate();
        });
        fade.start();
    }

    /** Stops a fade-out under way, so that the ring drawn next stays. */
    public void disableClear() {
        if (fade != null) {
            fade.cancel();
            fade = null;
        }
        paint.setAlpha(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ringRadius > 0) {
            canvas.drawCircle(ringX, ringY, ringRadius, paint);
        }
    }
}
