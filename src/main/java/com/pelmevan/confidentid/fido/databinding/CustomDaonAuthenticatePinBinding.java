/*
 * Binds the custom_daon_authenticate_pin layout, a ConstraintLayout holding a bottom bar, an info
 * text view and two nested layouts that get their own bindings: PinPadBinding for keyboard_table
 * and PinLayoutBinding for pinLayout. bind looks up the four children in a fixed order, wrapping
 * each nested root as soon as it is found, and builds the holder only when all are present.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class CustomDaonAuthenticatePinBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a view; its root is the view found under keyboard_table.
   */
  @NonNull
  public final PinPadBinding keyboardTable;

  @NonNull
  public final LinearLayout pinAuthBottomBar;

  @NonNull
  public final TextView pinInfo;

  @NonNull
  public final PinLayoutBinding pinLayout;

  private CustomDaonAuthenticatePinBinding(@NonNull ConstraintLayout rootView,
      @NonNull PinPadBinding keyboardTable, @NonNull LinearLayout pinAuthBottomBar,
      @NonNull TextView pinInfo, @NonNull PinLayoutBinding pinLayout) {
    this.rootView = rootView;
    this.keyboardTable = keyboardTable;
    this.pinAuthBottomBar = pinAuthBottomBar;
    this.pinInfo = pinInfo;
    this.pinLayout = pinLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDaonAuthenticatePinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDaonAuthenticatePinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root for bind.
    View root = inflater.inflate(R.layout.custom_daon_authenticate_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDaonAuthenticatePinBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.keyboard_table;
      // Found as a plain View because the typed holder comes from PinPadBinding.bind on the next
      // step.
      View keyboardTable = ViewBindings.findChildViewById(rootView, id);
      if (keyboardTable == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so anything PinPadBinding.bind throws reaches the
      // caller ahead of a missing bottom bar, info text or pin layout.
      PinPadBinding binding_keyboardTable = PinPadBinding.bind(keyboardTable);

      id = R.id.pin_auth_bottom_bar;
      LinearLayout pinAuthBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (pinAuthBottomBar == null) {
        break missingId;
      }

      id = R.id.pin_info;
      TextView pinInfo = ViewBindings.findChildViewById(rootView, id);
      if (pinInfo == null) {
        break missingId;
      }

      id = R.id.pinLayout;
      View pinLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinLayout == null) {
        break missingId;
      }
      // Wrapped the same way as the keyboard; the nested holder, not the raw view, is stored in
      // the field.
      PinLayoutBinding binding_pinLayout = PinLayoutBinding.bind(pinLayout);

      return new CustomDaonAuthenticatePinBinding((ConstraintLayout) rootView,
          binding_keyboardTable, pinAuthBottomBar, pinInfo, binding_pinLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
