/*
 * Binds the device-code layout's four required children (code, expiryDate, info and qrcode) to
 * typed fields. inflate creates the tree and defers to bind, which looks each view up by id and
 * throws on the first one missing.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityDeviceCodeBinding {
    public final TextView code;

    public final TextView expiryDate;

    public final TextView info;

    public final ImageView qrcode;

    /**
     * The layout's root, which bind casts to RelativeLayout.
     */
    private final RelativeLayout rootView;

    private ActivityDeviceCodeBinding(RelativeLayout rootView, TextView code, TextView expiryDate, TextView info, ImageView qrcode) {
        this.rootView = rootView;
        this.code = code;
        this.expiryDate = expiryDate;
        this.info = info;
        this.qrcode = qrcode;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityDeviceCodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDeviceCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params without being attached to. Attaching happens only on
        // request, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_device_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, so when several views are missing only the first is reported.
     * rootView must be a RelativeLayout for the cast at the end.
     */
    public static ActivityDeviceCodeBinding bind(View rootView) {
        int id = R.id.code;
        TextView code = ViewBindings.findChildViewById(rootView, R.id.code);
        if (code != null) {
            id = R.id.expiryDate;
            TextView expiryDate = ViewBindings.findChildViewById(rootView, R.id.expiryDate);
            if (expiryDate != null) {
                id = R.id.info;
                TextView info = ViewBindings.findChildViewById(rootView, R.id.info);
                if (info != null) {
                    id = R.id.qrcode;
                    ImageView qrcode = ViewBindings.findChildViewById(rootView, R.id.qrcode);
                    if (qrcode != null) {
                        return new ActivityDeviceCodeBinding((RelativeLayout) rootView, code, expiryDate, info, qrcode);
                    }
                }
            }
        }
        // Example: if code and expiryDate are found but info is not, id equals R.id.info and the
        // message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
