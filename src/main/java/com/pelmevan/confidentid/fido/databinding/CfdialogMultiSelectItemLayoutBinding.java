/*
 * Binds the cfdialog_multi_select_item_layout, a RelativeLayout root holding one required
 * AppCompatCheckBox, and exposes both. inflate builds the tree and hands its root to bind. bind
 * finds the checkbox and either returns a complete holder or throws a NullPointerException naming
 * the missing id.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class CfdialogMultiSelectItemLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatCheckBox cfdialogMultiSelectItemCheckbox;

  private CfdialogMultiSelectItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatCheckBox cfdialogMultiSelectItemCheckbox) {
    this.rootView = rootView;
    this.cfdialogMultiSelectItemCheckbox = cfdialogMultiSelectItemCheckbox;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CfdialogMultiSelectItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CfdialogMultiSelectItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the row root is returned and bound; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.cfdialog_multi_select_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CfdialogMultiSelectItemLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is recorded before the lookup so the label's break leaves it pointing at the checkbox for
    // the error message.
    missingId: {
      id = R.id.cfdialog_multi_select_item_checkbox;
      AppCompatCheckBox cfdialogMultiSelectItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (cfdialogMultiSelectItemCheckbox == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here.
      return new CfdialogMultiSelectItemLayoutBinding((RelativeLayout) rootView,
          cfdialogMultiSelectItemCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
