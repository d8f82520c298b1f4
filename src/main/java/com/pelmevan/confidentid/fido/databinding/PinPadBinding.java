/*
 * Wraps an inflated pin_pad layout, whose root is a TableLayout, and holds direct references to
 * its twelve Button keys so callers need no id lookups of their own. Callers get an instance from
 * either inflate overload, which inflates the layout and passes the root to bind, or by calling
 * bind on a view tree they already hold. bind resolves every key by id and builds the object only
 * when all twelve are present; otherwise it throws, naming the first missing id. The fields are
 * final, so the references stay tied to the tree given to bind.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class PinPadBinding {
    @NonNull
    private final TableLayout rootView;

    /**
     * The ten digit keys key0 to key9 match ids key_0 to key_9. Each is non-null once construction
     * succeeds, because bind refuses to build the object while any key is missing.
     */
    @NonNull
    public final Button key0;

    @NonNull
    public final Button key1;

    @NonNull
    public final Button key2;

    @NonNull
    public final Button key3;

    @NonNull
    public final Button key4;

    @NonNull
    public final Button key5;

    @NonNull
    public final Button key6;

    @NonNull
    public final Button key7;

    @NonNull
    public final Button key8;

    @NonNull
    public final Button key9;

    @NonNull
    public final Button keyEmpty;

    @NonNull
    public final Button keyX;

    /**
     * Private, so every instance comes from bind, which has already checked that each argument was
     * found.
     */
    private PinPadBinding(@NonNull TableLayout rootView, @NonNull Button key0, @NonNull Button key1,
            @NonNull Button key2, @NonNull Button key3, @NonNull Button key4,
            @NonNull Button key5, @NonNull Button key6, @NonNull Button key7,
            @NonNull Button key8, @NonNull Button key9, @NonNull Button keyEmpty,
            @NonNull Button keyX) {
        this.rootView = rootView;
        this.key0 = key0;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        this.key6 = key6;
        this.key7 = key7;
        this.key8 = key8;
        this.key9 = key9;
        this.keyEmpty = keyEmpty;
        this.keyX = keyX;
    }

    @NonNull
    public TableLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PinPadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PinPadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false lets parent supply layout params without adding the
        // view. Attaching is done separately below, so bind always receives the layout's own root
        // rather than parent.
        View root = inflater.inflate(R.layout.pin_pad, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PinPadBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        missingId: {
            // id is set before each lookup, so on a break it holds the id that failed. For
            // example, if key_0 to key_2 exist but key_3 does not, the break after the key3 check
            // leaves id equal to R.id.key_3.
            id = R.id.key_0;
            Button key0 = ViewBindings.findChildViewById(rootView, id);
            if (key0 == null) {
                break missingId;
            }

            id = R.id.key_1;
            Button key1 = ViewBindings.findChildViewById(rootView, id);
            if (key1 == null) {
                break missingId;
            }

            id = R.id.key_2;
            Button key2 = ViewBindings.findChildViewById(rootView, id);
            if (key2 == null) {
                break missingId;
            }

            id = R.id.key_3;
            Button key3 = ViewBindings.findChildViewById(rootView, id);
            if (key3 == null) {
                break missingId;
            }

            id = R.id.key_4;
            Button key4 = ViewBindings.findChildViewById(rootView, id);
            if (key4 == null) {
                break missingId;
            }

            id = R.id.key_5;
            Button key5 = ViewBindings.findChildViewById(rootView, id);
            if (key5 == null) {
                break missingId;
            }

            id = R.id.key_6;
            Button key6 = ViewBindings.findChildViewById(rootView, id);
            if (key6 == null) {
                break missingId;
            }

            id = R.id.key_7;
            Button key7 = ViewBindings.findChildViewById(rootView, id);
            if (key7 == null) {
                break missingId;
            }

            id = R.id.key_8;
            Button key8 = ViewBindings.findChildViewById(rootView, id);
            if (key8 == null) {
                break missingId;
            }

            id = R.id.key_9;
            Button key9 = ViewBindings.findChildViewById(rootView, id);
            if (key9 == null) {
                break missingId;
            }

            id = R.id.key_empty;
            Button keyEmpty = ViewBindings.findChildViewById(rootView, id);
            if (keyEmpty == null) {
                break missingId;
            }

            id = R.id.key_x;
            Button keyX = ViewBindings.findChildViewById(rootView, id);
            if (keyX == null) {
                break missingId;
            }

            // Reached only when all twelve lookups returned non-null. The cast to TableLayout
            // happens here, after the children were found.
            return new PinPadBinding((TableLayout) rootView, key0, key1, key2, key3, key4, key5,
                    key6, key7, key8, key9, keyEmpty, keyX);
        }
        // getResourceName gives the full package:type/entry form, so in the key_3 case the message
        // ends in id/key_3.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
