/*
 * A TextView that reveals its text one character at a time. animateText stores the text, clears
 * the view and schedules a Runnable on a Handler. Each run of the Runnable shows one more
 * character and reschedules itself after mDelay until the whole text is displayed.
 */
package com.pelmevan.confidentid.fido;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/*
 * TypeWriterTextView class that extends AppCompatTextView
 * to implement Typewriter text animation view
 *
 */

public class TypeWriterTextView extends AppCompatTextView {
     
    private CharSequence mText;
    private int mIndex;
    /**
     * Read each time the next step is posted, so setCharacterDelay also affects an animation
     * already running.
     */
    private long mDelay = 500; //Default 500ms delay
     
    public TypeWriterTextView(Context context) {
        super(context);
    }
 
    public TypeWriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public TypeWriterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
     
    private Handler mHandler = new Handler();
    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // Shows the prefix before incrementing, so the first step is empty. For "abc" the
            // steps show "", "a", "ab", "abc", then mIndex is 4 and scheduling stops.
            setText(mText.subSequence(0, mIndex++));
            if(mIndex <= mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };
     
    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
 
        setText("");
        // Cancels any step still pending from an earlier call, so two animations never interleave.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }
     
    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }
}
