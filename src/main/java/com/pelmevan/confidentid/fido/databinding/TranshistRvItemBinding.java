/*
 * Wraps an inflated transhist_rv_item layout rooted at a CardView, exposing that card as
 * transhistCv and one child, thDescription, typed as CTextView. inflate builds the tree unattached
 * and passes it to bind, which finds the child by id and throws with its name if it is absent.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ui.CTextView;

import androidx.viewbinding.ViewBindings;

public final class TranshistRvItemBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final CTextView thDescription;

    @NonNull
    public final CardView transhistCv;

    private TranshistRvItemBinding(@NonNull CardView rootView,
            @NonNull CTextView thDescription, @NonNull CardView transhistCv) {
        this.rootView = rootView;
        this.thDescription = thDescription;
        this.transhistCv = transhistCv;
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static TranshistRvItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TranshistRvItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.transhist_rv_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TranshistRvItemBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        missingId: {
            id = R.id.th_description;
            // The generic result is assigned to CTextView, so a view with id th_description of
            // another type fails with ClassCastException rather than the missing-id error.
            CTextView thDescription = ViewBindings.findChildViewById(rootView, id);
            if (thDescription == null) {
                break missingId;
            }

            // The root cast happens only after the lookup succeeds, so a missing th_description is
            // reported even when the root is not a CardView.
            CardView transhistCv = (CardView) rootView;

            return new TranshistRvItemBinding((CardView) rootView, thDescription, transhistCv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
