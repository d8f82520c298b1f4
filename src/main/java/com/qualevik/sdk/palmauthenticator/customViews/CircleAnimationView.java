package com.qualevik.sdk.palmauthenticator.customViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring under the scan area that shows how the capture is going: grey while scanning, amber while the fist is
 * asked for, and a green (success) or red (failure) ring drawn round once the result is in.
 */
public class CircleAnimationView extends View {

    private static final int IDLE = Color.LTGRAY;
    private static final int FIST = Color.rgb(255, 179, 0);
    private static final int SUCCESS = Color.rgb(67, 160, 71);
    private static final int FAILURE = Color.rgb(229, 57, 53);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int color = IDLE;
    private float sweep = 360;
    private ValueAnimator animator;

    public CircleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /** Draws the result ring round, green for a success and red for a failure. */
    public void setSuccess(boolean success) {
        show(success ? SUCCESS : FAILURE);
        animator = ValueAnimator.ofFloat(0, 360).setDuration(500);
        animator.addUpdateListener(animation -> {
            sweep = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Shows that the fist gesture is asked for. */
    public void setFistStepColor() {
        show(FIST);
    }

    /** Back to the scanning ring. */
    public void clearCircle() {
        show(IDLE);
    }

    private void show(int newColor) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        color = newColor;
        sweep = 360;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2,
                (getHeight() + size) / 2);
        paint.setColor(color);
        canvas.drawArc(bounds, -90, sweep, false, paint);
    }
}
