/*
 * Wraps an inflated store_item layout rooted at a CardView, exposing the card as cv and three
 * children: a code TextView, a name TextView and a photo ImageView. inflate produces the tree and
 * passes it to bind, which resolves the children by id in that order and throws naming the first
 * missing one.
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

public final class StoreItemBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final CardView cv;

    @NonNull
    public final TextView storeItemCode;

    @NonNull
    public final TextView storeItemName;

    @NonNull
    public final ImageView storeItemPhoto;

    private StoreItemBinding(@NonNull CardView rootView, @NonNull CardView cv,
            @NonNull TextView storeItemCode, @NonNull TextView storeItemName,
            @NonNull ImageView storeItemPhoto) {
        this.rootView = rootView;
        this.cv = cv;
        this.storeItemCode = storeItemCode;
        this.storeItemName = storeItemName;
        this.storeItemPhoto = storeItemPhoto;
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static StoreItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Not attached here, so bind always sees the CardView root even when a parent is passed.
        View root = inflater.inflate(R.layout.store_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StoreItemBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        missingId: {
            // cv is the root itself, so it is the same object getRoot returns. A root that is not
            // a CardView throws ClassCastException before any child id is searched.
            CardView cv = (CardView) rootView;

            // If store_item_code is present but store_item_name is not, id is R.id.store_item_name
            // at the break and the message ends in id/store_item_name.
            id = R.id.store_item_code;
            TextView storeItemCode = ViewBindings.findChildViewById(rootView, id);
            if (storeItemCode == null) {
                break missingId;
            }

            id = R.id.store_item_name;
            TextView storeItemName = ViewBindings.findChildViewById(rootView, id);
            if (storeItemName == null) {
                break missingId;
            }

            id = R.id.store_item_photo;
            ImageView storeItemPhoto = ViewBindings.findChildViewById(rootView, id);
            if (storeItemPhoto == null) {
                break missingId;
            }

            return new StoreItemBinding((CardView) rootView, cv, storeItemCode, storeItemName,
                    storeItemPhoto);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
