/*
 * Binds the authenticator-list layout's three buttons and its ListView to typed fields. inflate
 * creates the tree and defers to bind, which looks up each child by id and throws on the first
 * missing one, so a holder always has all four.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityListAuthenticatorsBinding {
    public final Button buttonCancelListAuthenticators;

    public final Button buttonReenrol;

    public final Button buttonUnlock;

    /**
     * Lookup requires a ListView or a subclass, since the inferred cast fails otherwise.
     */
    public final ListView listViewAuthenticators;

    /**
     * The root, which must be a LinearLayout because bind casts it.
     */
    private final LinearLayout rootView;

    private ActivityListAuthenticatorsBinding(LinearLayout rootView, Button buttonCancelListAuthenticators, Button buttonReenrol, Button buttonUnlock, ListView listViewAuthenticators) {
        this.rootView = rootView;
        this.buttonCancelListAuthenticators = buttonCancelListAuthenticators;
        this.buttonReenrol = buttonReenrol;
        this.buttonUnlock = buttonUnlock;
        this.listViewAuthenticators = listViewAuthenticators;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityListAuthenticatorsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating against the parent without attaching gives the root layout params derived from it.
     * The optional addView then requires a non-null parent.
     */
    public static ActivityListAuthenticatorsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_list_authenticators, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in declaration order. Only the first missing view is reported even if several
     * are absent.
     */
    public static ActivityListAuthenticatorsBinding bind(View rootView) {
        int id = R.id.button_cancel_list_authenticators;
        Button buttonCancelListAuthenticators = ViewBindings.findChildViewById(rootView, R.id.button_cancel_list_authenticators);
        if (buttonCancelListAuthenticators != null) {
            id = R.id.button_reenrol;
            Button buttonReenrol = ViewBindings.findChildViewById(rootView, R.id.button_reenrol);
            if (buttonReenrol != null) {
                id = R.id.button_unlock;
                Button buttonUnlock = ViewBindings.findChildViewById(rootView, R.id.button_unlock);
                if (buttonUnlock != null) {
                    id = R.id.list_view_authenticators;
                    ListView listViewAuthenticators = ViewBindings.findChildViewById(rootView, R.id.list_view_authenticators);
                    if (listViewAuthenticators != null) {
                        // Reached only when all four lookups returned non-null.
                        return new ActivityListAuthenticatorsBinding((LinearLayout) rootView, buttonCancelListAuthenticators, buttonReenrol, buttonUnlock, listViewAuthenticators);
                    }
                }
            }
        }
        // Example: if button_cancel_list_authenticators is found but button_reenrol is not, id is
        // R.id.button_reenrol and the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
