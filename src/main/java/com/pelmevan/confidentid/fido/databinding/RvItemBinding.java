/*
 * Wraps an inflated rv_item layout whose root is a CardView. It exposes that card as cv, along
 * with a checked ImageView, a name TextView and a photo ImageView. inflate builds the tree and
 * passes it to bind, which takes cv from the root and finds the other three by id, throwing with
 * the name of the first missing id.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class RvItemBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final CardView cv;

    @NonNull
    public final ImageView storeitemChecked;

    @NonNull
    public final TextView storeitemName;

    @NonNull
    public final ImageView storeitemPhoto;

    private RvItemBinding(@NonNull CardView rootView, @NonNull CardView cv,
            @NonNull ImageView storeitemChecked, @NonNull TextView storeitemName,
            @NonNull ImageView storeitemPhoto) {
        this.rootView = rootView;
        this.cv = cv;
        this.storeitemChecked = storeitemChecked;
        this.storeitemName = storeitemName;
        this.storeitemPhoto = storeitemPhoto;
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static RvItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RvItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating unattached means bind always receives the CardView root, not parent, while
        // parent still provides layout params.
        View root = inflater.inflate(R.layout.rv_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RvItemBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        missingId: {
            // cv comes from casting the root, not from a lookup, so cv and getRoot return the same
            // object. A root that is not a CardView throws ClassCastException before any id is
            // searched.
            CardView cv = (CardView) rootView;

            // The ids are found in the order storeitem_checked, storeitem_name, storeitem_photo.
            // If only storeitem_name is missing, id holds R.id.storeitem_name at the break and the
            // message names it.
            id = R.id.storeitem_checked;
            ImageView storeitemChecked = ViewBindings.findChildViewById(rootView, id);
            if (storeitemChecked == null) {
                break missingId;
            }

            id = R.id.storeitem_name;
            TextView storeitemName = ViewBindings.findChildViewById(rootView, id);
            if (storeitemName == null) {
                break missingId;
            }

            id = R.id.storeitem_photo;
            ImageView storeitemPhoto = ViewBindings.findChildViewById(rootView, id);
            if (storeitemPhoto == null) {
                break missingId;
            }

            return new RvItemBinding((CardView) rootView, cv, storeitemChecked, storeitemName,
                    storeitemPhoto);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
