/*
 * A button that centers its text, passes itself to ViewUtil.addBounceEffect and renders in bold.
 * Every constructor funnels into the three-argument one, which applies this setup once.
 */
package com.pelmevan.confidentid.fido.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

/**
 * MyCFPushButton
 */

public class MyCFPushButton extends AppCompatButton {

    public MyCFPushButton(Context context) {
        // Chains with null attrs so a button built in code gets the same default styling as one
        // inflated from XML.
        this(context, null);
    }

    public MyCFPushButton(Context context, AttributeSet attrs) {
        // Supplies the AppCompat button style attribute so themed button defaults apply before
        // this class's own setup.
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public MyCFPushButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButton(context, attrs, defStyleAttr);
    }

    void initButton(Context context, AttributeSet attrs, int defStyleAttr) {
        setGravity(Gravity.CENTER);
        ViewUtil.addBounceEffect(this);
        // Keeps the font family from the style or theme and only adds the bold style.
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
