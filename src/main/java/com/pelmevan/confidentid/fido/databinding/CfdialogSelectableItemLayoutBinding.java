/*
 * Binds the cfdialog_selectable_item_layout, a RelativeLayout root holding one required TextView,
 * and exposes both. inflate builds the tree and hands its root to bind. bind finds the text view
 * and either returns a complete holder or throws a NullPointerException naming the missing id.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class CfdialogSelectableItemLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cfdialogSelectableItemTextview;

  private CfdialogSelectableItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cfdialogSelectableItemTextview) {
    this.rootView = rootView;
    this.cfdialogSelectableItemTextview = cfdialogSelectableItemTextview;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CfdialogSelectableItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CfdialogSelectableItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the item root is returned and bound; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.cfdialog_selectable_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CfdialogSelectableItemLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is recorded before the lookup so the label's break leaves it pointing at the text view
      // for the error message.
      id = R.id.cfdialog_selectable_item_textview;
      TextView cfdialogSelectableItemTextview = ViewBindings.findChildViewById(rootView, id);
      if (cfdialogSelectableItemTextview == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here.
      return new CfdialogSelectableItemLayoutBinding((RelativeLayout) rootView,
          cfdialogSelectableItemTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
