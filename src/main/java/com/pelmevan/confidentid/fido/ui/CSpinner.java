/*
 * A Spinner that keeps its item-selected listener itself and calls it from setSelection. The
 * listener therefore fires on programmatic selection, including reselecting the current position,
 * and this setter never hands it to the base Spinner.
 */
package com.pelmevan.confidentid.fido.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner
 */

public class CSpinner extends Spinner {
    AdapterView.OnItemSelectedListener listener;

    public CSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defers setSelection(0) to a later pass of the UI thread, which then notifies the listener
     * for position 0.
     */
    public void resetPosition() {
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(0);
            }
        });
    }

    /**
     * Keeps the listener here instead of handing it to the spinner,
     * so it is only notified from {@link #setSelection(int)}.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Notifies only when the selection took effect. It passes a null parent and view and an id
        // of 0, so listeners must rely on the position alone.
        if (position == getSelectedItemPosition()) {
            OnItemSelectedListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onItemSelected(null, null, position, 0);
            }
        }
    }
}
