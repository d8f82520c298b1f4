/*
 * Wraps the inflated custom_daon_register_pin layout in an object whose fields point straight at
 * its views, so callers skip repeated ID lookups. Either inflate method creates the view tree and
 * hands it to bind. bind finds each required child, wraps the keyboard_table and pinLayout
 * children in their own nested binding types, and builds the instance. A missing child ends in a
 * NullPointerException naming its ID. The instance holds nothing beyond these final references,
 * all set once in the private constructor.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class CustomDaonRegisterPinBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PinPadBinding keyboardTable;

  @NonNull
  public final TextView pinInfo;

  @NonNull
  public final PinLayoutBinding pinLayout;

  private CustomDaonRegisterPinBinding(@NonNull ConstraintLayout rootView,
      @NonNull PinPadBinding keyboardTable, @NonNull TextView pinInfo,
      @NonNull PinLayoutBinding pinLayout) {
    this.rootView = rootView;
    this.keyboardTable = keyboardTable;
    this.pinInfo = pinInfo;
    this.pinLayout = pinLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDaonRegisterPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDaonRegisterPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for it, while false stops it from
    // attaching. Attachment happens below only on request, and then parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.custom_daon_register_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDaonRegisterPinBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      View keyboardTable = ViewBindings.findChildViewById(rootView, R.id.keyboard_table);
      if (keyboardTable == null) {
        id = R.id.keyboard_table;
        break missingId;
      }
      // Runs before pin_info is looked up, so the keyboard_table subtree is already bound by the
      // time a later ID turns out to be missing.
      PinPadBinding binding_keyboardTable = PinPadBinding.bind(keyboardTable);

      TextView pinInfo = ViewBindings.findChildViewById(rootView, R.id.pin_info);
      if (pinInfo == null) {
        id = R.id.pin_info;
        break missingId;
      }

      View pinLayout = ViewBindings.findChildViewById(rootView, R.id.pinLayout);
      if (pinLayout == null) {
        id = R.id.pinLayout;
        break missingId;
      }
      PinLayoutBinding binding_pinLayout = PinLayoutBinding.bind(pinLayout);

      return new CustomDaonRegisterPinBinding((ConstraintLayout) rootView, binding_keyboardTable,
          pinInfo, binding_pinLayout);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full name, so a
    // missing pin_info gives a message ending in id/pin_info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
