package com.pelmevan.confidentid.fido.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Helpers for the dialog widgets.
 */
class ViewUtil {

    /**
     * Shrinks the view a little while it is pressed and lets it spring back when released. The touch still reaches
     * the view, so its clicks work as before.
     */
    static void addBounceEffect(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    break;
            }
            return false;
        });
    }
}
