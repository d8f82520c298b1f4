/*
 * Wraps an inflated recyclerview_activity1 layout, rooted at a CoordinatorLayout, and exposes its
 * floating action button, bottom-sheet RelativeLayout, RecyclerView and total TextView as fields.
 * inflate produces the tree and passes it to bind, which looks up those four children by id and
 * throws naming the first one that is absent. mainContent is not looked up; it is the root itself,
 * so mainContent and getRoot return the same object.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevan.confidentid.fido.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

public final class RecyclerviewActivity1Binding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FloatingActionButton doCheckout;

    @NonNull
    public final RelativeLayout layoutBottomSheet;

    @NonNull
    public final CoordinatorLayout mainContent;

    @NonNull
    public final RecyclerView rv;

    @NonNull
    public final TextView totalPay;

    private RecyclerviewActivity1Binding(@NonNull CoordinatorLayout rootView,
            @NonNull FloatingActionButton doCheckout,
            @NonNull RelativeLayout layoutBottomSheet,
            @NonNull CoordinatorLayout mainContent, @NonNull RecyclerView rv,
            @NonNull TextView totalPay) {
        this.rootView = rootView;
        this.doCheckout = doCheckout;
        this.layoutBottomSheet = layoutBottomSheet;
        this.mainContent = mainContent;
        this.rv = rv;
        this.totalPay = totalPay;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewActivity1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewActivity1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so bind gets the CoordinatorLayout root even when a parent
        // is given; the parent still supplies layout params.
        View root = inflater.inflate(R.layout.recyclerview_activity1, parent, false);
        // A true attachToParent with a null parent fails on this addView call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewActivity1Binding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        missingId: {
            // The lookup order is do_checkout, layout_bottom_sheet, rv, totalPay. If two are
            // missing, the one earlier in this order is the one reported.
            id = R.id.do_checkout;
            FloatingActionButton doCheckout = ViewBindings.findChildViewById(rootView, id);
            if (doCheckout == null) {
                break missingId;
            }

            id = R.id.layout_bottom_sheet;
            RelativeLayout layoutBottomSheet = ViewBindings.findChildViewById(rootView, id);
            if (layoutBottomSheet == null) {
                break missingId;
            }

            // The root doubles as mainContent, so there is no id lookup or missing-id check for
            // it. A root that is not a CoordinatorLayout fails here with ClassCastException,
            // before rv and totalPay are searched.
            CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

            id = R.id.rv;
            RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.totalPay;
            TextView totalPay = ViewBindings.findChildViewById(rootView, id);
            if (totalPay == null) {
                break missingId;
            }

            return new RecyclerviewActivity1Binding((CoordinatorLayout) rootView, doCheckout,
                    layoutBottomSheet, mainContent, rv, totalPay);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
