/*
 * Wraps the cfdialog_single_select_item_layout, whose root is the RadioGroup itself, so binding is
 * a null check and a cast with no child lookups.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

public final class CfdialogSingleSelectItemLayoutBinding {
  @NonNull
  private final RadioGroup rootView;

  /**
   * Same object as rootView, exposed under the group's own name.
   */
  @NonNull
  public final RadioGroup cfstageSingleSelectRadioGroup;

  private CfdialogSingleSelectItemLayoutBinding(@NonNull RadioGroup rootView,
      @NonNull RadioGroup cfstageSingleSelectRadioGroup) {
    this.rootView = rootView;
    this.cfstageSingleSelectRadioGroup = cfstageSingleSelectRadioGroup;
  }

  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static CfdialogSingleSelectItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CfdialogSingleSelectItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the RadioGroup is what bind receives, even when a parent is supplied.
    View root = inflater.inflate(R.layout.cfdialog_single_select_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CfdialogSingleSelectItemLayoutBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView; a root of another type fails on the cast
    // with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RadioGroup cfstageSingleSelectRadioGroup = (RadioGroup) rootView;

    return new CfdialogSingleSelectItemLayoutBinding((RadioGroup) rootView,
        cfstageSingleSelectRadioGroup);
  }
}
