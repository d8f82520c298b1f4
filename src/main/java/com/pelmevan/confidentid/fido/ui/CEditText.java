/*
 * An EditText that rewrites the editor options handed to the soft keyboard: some action codes
 * become Done, and the no-Enter-action flag is cleared. The constructors only pass through to
 * EditText.
 */
package com.pelmevan.confidentid.fido.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * EditText
 */

public class CEditText extends EditText {

    public CEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Keeps only the action field of imeOptions, separating it from the flag bits that share
        // the same int.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // Action codes are values, not bit flags, so this test matches any action sharing a bit
        // with DONE (6). For example, NEXT (5) & 6 = 4 is nonzero and becomes DONE, while NONE (1)
        // and UNSPECIFIED (0) are left alone.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the DONE action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // With this flag cleared, the keyboard can show and send the editor action on Enter in a
        // multi-line field instead of only inserting a newline.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }


    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CEditText(Context context) {
        super(context);
    }

}
