package com.pelmevan.confidentid.fido.fragments.pattern;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.fragments.passcode.BasePasscodeFragment;

/**
 * The pattern screen's grid: each of the nine dots may be touched once, in order; Clear starts again and Done
 * enters the pattern. A pattern is typed into its screen as the digits of the dots.
 */
final class PatternPad {

    private static final int[] DOTS = {R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4, R.id.dot_5, R.id.dot_6,
            R.id.dot_7, R.id.dot_8, R.id.dot_9};

    private PatternPad() {
    }

    static View inflate(LayoutInflater inflater, ViewGroup container, BasePasscodeFragment entry) {
        View root = inflater.inflate(R.layout.pattern_pad, container, false);
        for (int i = 0; i < DOTS.length; i++) {
            final char dot = (char) ('1' + i);
            Button button = root.findViewById(DOTS[i]);
            button.setOnClickListener(view -> {
                view.setEnabled(false);
                entry.type(dot);
            });
        }
        root.findViewById(R.id.pattern_clear).setOnClickListener(view -> {
            reset(root);
            entry.clearEntry();
        });
        root.findViewById(R.id.pattern_done).setOnClickListener(view -> {
            reset(root);
            entry.enter();
        });
        return root;
    }

    static TextView info(View root) {
        return root.findViewById(R.id.pattern_info);
    }

    static void reset(View root) {
        for (int dot : DOTS) {
            root.findViewById(dot).setEnabled(true);
        }
    }
}
