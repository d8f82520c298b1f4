/*
 * Wraps an inflated spinner_text layout consisting of one TextView, which getRoot and TextView01
 * both return. The inflate overloads lead to bind, which only rejects null and casts the root,
 * with no child lookups.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

public final class SpinnerTextBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView TextView01;

    private SpinnerTextBinding(@NonNull TextView rootView, @NonNull TextView TextView01) {
        this.rootView = rootView;
        this.TextView01 = TextView01;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind gets the TextView root itself. With attachToParent true and
        // a null parent, the addView call below throws.
        View root = inflater.inflate(R.layout.spinner_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerTextBinding bind(@NonNull View rootView) {
        // The annotation does not stop a null at run time, and the cast below would let null
        // through, so the check is done here.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        TextView TextView01 = (TextView) rootView;

        return new SpinnerTextBinding((TextView) rootView, TextView01);
    }
}
