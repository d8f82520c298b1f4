/*
 * A text view that parses every text it is given as HTML before showing it, so markup in strings
 * or layout text renders as styled spans.
 */
package com.pelmevan.confidentid.fido.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class CTextView extends AppCompatTextView {

    public CTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * toString() drops any spans already on the text and throws on null. The parsed result is
     * passed on with the caller's buffer type.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(Html.fromHtml(text.toString()), type);
    }


    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTextView(Context context) {
        super(context);
    }

}
