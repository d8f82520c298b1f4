/*
 * Binds a payee dropdown row with three TextViews, textPayeeAcct, textPayeeName and textPayeeRT,
 * under a LinearLayout root. inflate creates ib_payee_dropdown and passes it to bind. bind checks
 * the three ids in that order, stops at the first absent one and throws with its resource name.
 * Only a full set reaches the constructor.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class IbPayeeDropdownBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textPayeeAcct;

  @NonNull
  public final TextView textPayeeName;

  @NonNull
  public final TextView textPayeeRT;

  private IbPayeeDropdownBinding(@NonNull LinearLayout rootView, @NonNull TextView textPayeeAcct,
      @NonNull TextView textPayeeName, @NonNull TextView textPayeeRT) {
    this.rootView = rootView;
    this.textPayeeAcct = textPayeeAcct;
    this.textPayeeName = textPayeeName;
    this.textPayeeRT = textPayeeRT;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IbPayeeDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbPayeeDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the row view; a parent only lends layout parameters unless
    // attachToParent adds the row, which then needs parent non-null.
    View root = inflater.inflate(R.layout.ib_payee_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IbPayeeDropdownBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before every lookup, so after a break it holds, say, R.id.textPayeeName when the
      // account text exists but the name text does not.
      id = R.id.textPayeeAcct;
      TextView textPayeeAcct = ViewBindings.findChildViewById(rootView, id);
      if (textPayeeAcct == null) {
        break missingId;
      }

      id = R.id.textPayeeName;
      TextView textPayeeName = ViewBindings.findChildViewById(rootView, id);
      if (textPayeeName == null) {
        break missingId;
      }

      id = R.id.textPayeeRT;
      TextView textPayeeRT = ViewBindings.findChildViewById(rootView, id);
      if (textPayeeRT == null) {
        break missingId;
      }

      // The LinearLayout cast runs last, after all three children were found.
      return new IbPayeeDropdownBinding((LinearLayout) rootView, textPayeeAcct, textPayeeName,
          textPayeeRT);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
