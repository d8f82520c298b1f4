/*
 * Wraps the custom_daon_fingerprint layout, whose root is a ConstraintLayout, exposing only that
 * root; bind performs no child lookups.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmevan.confidentid.fido.R;

public final class CustomDaonFingerprintBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private CustomDaonFingerprintBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDaonFingerprintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDaonFingerprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the layout root rather than parent; attaching to
    // parent, which must then be non-null, is done below.
    View root = inflater.inflate(R.layout.custom_daon_fingerprint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDaonFingerprintBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message rootView; a root of another type throws
    // ClassCastException on the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CustomDaonFingerprintBinding((ConstraintLayout) rootView);
  }
}
