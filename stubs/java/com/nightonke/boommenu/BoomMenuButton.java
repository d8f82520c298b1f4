package com.nightonke.boommenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for BoomMenu's BoomMenuButton (com.nightonke:boommenu, which no registry serves), with the members the
 * app calls: a button whose menu, the views it holds, opens when it is clicked and closes when the background is
 * clicked.
 */
public class BoomMenuButton extends FrameLayout {

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoomMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> showMenu(true));
    }

    protected void onBackgroundClicked() {
        showMenu(false);
    }

    private void showMenu(boolean shown) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
