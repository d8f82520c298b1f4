/*
 * Wraps an inflated spinner_dropdown_textview layout whose root is a single TextView, exposed both
 * through getRoot and as TextView01. inflate builds the view unattached and hands it to bind,
 * which does no lookups; it only checks for null and casts.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

public final class SpinnerDropdownTextviewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView TextView01;

    private SpinnerDropdownTextviewBinding(@NonNull TextView rootView,
            @NonNull TextView TextView01) {
        this.rootView = rootView;
        this.TextView01 = TextView01;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerDropdownTextviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerDropdownTextviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.spinner_dropdown_textview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerDropdownTextviewBinding bind(@NonNull View rootView) {
        // Needed because @NonNull is not enforced at run time, and a cast of null would pass.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other view type throws ClassCastException here.
        TextView TextView01 = (TextView) rootView;

        return new SpinnerDropdownTextviewBinding((TextView) rootView, TextView01);
    }
}
