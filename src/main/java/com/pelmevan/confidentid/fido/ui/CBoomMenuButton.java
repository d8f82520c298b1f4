/*
 * Extends the library's boom menu button with one public method that closes an open menu from code
 * by reusing the library's background-click handling.
 */
package com.pelmevan.confidentid.fido.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.nightonke.boommenu.BoomMenuButton;

/**
 * BoomMenuButton
 */

public class CBoomMenuButton extends BoomMenuButton {
    public CBoomMenuButton(Context context) {
        super(context);
    }

    public CBoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CBoomMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the same handler a tap on the menu's background triggers, so callers can dismiss the
     * menu without user input.
     */
    public void finishBoom() {
        onBackgroundClicked();
    }
}
