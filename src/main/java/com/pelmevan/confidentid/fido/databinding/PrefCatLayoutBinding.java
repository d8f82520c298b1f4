/*
 * Wraps an inflated pref_cat_layout whose root is itself a TextView, so getRoot and title return
 * the same object. inflate builds the view unattached and passes it to bind, which does no child
 * lookups at all.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

public final class PrefCatLayoutBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView title;

    private PrefCatLayoutBinding(@NonNull TextView rootView, @NonNull TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static PrefCatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrefCatLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pref_cat_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrefCatLayoutBinding bind(@NonNull View rootView) {
        // Checked explicitly because @NonNull is not enforced at run time, and casting null would
        // succeed without error.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a TextView throws ClassCastException here.
        TextView title = (TextView) rootView;

        return new PrefCatLayoutBinding((TextView) rootView, title);
    }
}
