/*
 * Wraps the cfdialog_single_select_radio_button_layout, a single AppCompatRadioButton, and exposes
 * it only through getRoot, as the holder has no other fields.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.pelmevan.confidentid.fido.R;

public final class CfdialogSingleSelectRadioButtonLayoutBinding {
  @NonNull
  private final AppCompatRadioButton rootView;

  private CfdialogSingleSelectRadioButtonLayoutBinding(@NonNull AppCompatRadioButton rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public AppCompatRadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static CfdialogSingleSelectRadioButtonLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CfdialogSingleSelectRadioButtonLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the button itself is returned; attaching to a non-null parent is
    // left to the next step.
    View root = inflater.inflate(R.layout.cfdialog_single_select_radio_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CfdialogSingleSelectRadioButtonLayoutBinding bind(@NonNull View rootView) {
    // Null input is reported with the message rootView before the cast, which throws
    // ClassCastException for any other view type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CfdialogSingleSelectRadioButtonLayoutBinding((AppCompatRadioButton) rootView);
  }
}
