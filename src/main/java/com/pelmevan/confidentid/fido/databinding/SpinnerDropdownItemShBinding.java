/*
 * Wraps an inflated spinner_dropdown_item_sh layout rooted at a LinearLayout, and exposes a
 * TextView and a LinearLayout found under that root. inflate builds the tree unattached and passes
 * it to bind, which resolves both by id and throws with the name of the first one it cannot find.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class SpinnerDropdownItemShBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView TextView01;

    /**
     * Found by id among the root's descendants, since findChildViewById skips the root itself; so
     * this is a separate view from rootView.
     */
    @NonNull
    public final LinearLayout parentLayout;

    private SpinnerDropdownItemShBinding(@NonNull LinearLayout rootView,
            @NonNull TextView TextView01, @NonNull LinearLayout parentLayout) {
        this.rootView = rootView;
        this.TextView01 = TextView01;
        this.parentLayout = parentLayout;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerDropdownItemShBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerDropdownItemShBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.spinner_dropdown_item_sh, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerDropdownItemShBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        missingId: {
            // TextView01 is checked first, so if both ids are missing the message names only
            // TextView01.
            id = R.id.TextView01;
            TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
            if (TextView01 == null) {
                break missingId;
            }

            id = R.id.parentLayout;
            LinearLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
            if (parentLayout == null) {
                break missingId;
            }

            // The cast to LinearLayout comes after both lookups, so a root of the wrong type with
            // both children present fails here with ClassCastException.
            return new SpinnerDropdownItemShBinding((LinearLayout) rootView, TextView01, parentLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
