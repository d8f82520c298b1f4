/*
 * Wraps one biller list item: inflate creates the ib_billpay_billers_list_item layout, and bind
 * collects its three child views plus the root itself. Lookups stop at the first absent id, which
 * is then reported in a NullPointerException. Only a complete set reaches the private constructor.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ui.CTextView;

import androidx.viewbinding.ViewBindings;

public final class IbBillpayBillersListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final CTextView billPayInfo;

  @NonNull
  public final CardView cv;

  @NonNull
  public final LinearLayout parentLayout;

  private IbBillpayBillersListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView TextView01, @NonNull CTextView billPayInfo, @NonNull CardView cv,
      @NonNull LinearLayout parentLayout) {
    this.rootView = rootView;
    this.TextView01 = TextView01;
    this.billPayInfo = billPayInfo;
    this.cv = cv;
    this.parentLayout = parentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IbBillpayBillersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbBillpayBillersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout parameters without attaching, so the returned root is the
    // item view; attachToParent then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.ib_billpay_billers_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IbBillpayBillersListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before each lookup, so a break leaves the missing view's id behind for the
      // message.
      id = R.id.TextView01;
      TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
      if (TextView01 == null) {
        break missingId;
      }

      id = R.id.billPayInfo;
      CTextView billPayInfo = ViewBindings.findChildViewById(rootView, id);
      if (billPayInfo == null) {
        break missingId;
      }

      id = R.id.cv;
      CardView cv = ViewBindings.findChildViewById(rootView, id);
      if (cv == null) {
        break missingId;
      }

      // parentLayout is taken from the root by cast instead of by lookup, because
      // findChildViewById searches only below the root and could not return the root itself. It is
      // the same object as rootView, and a root that is not a LinearLayout fails here with
      // ClassCastException.
      LinearLayout parentLayout = (LinearLayout) rootView;

      return new IbBillpayBillersListItemBinding((LinearLayout) rootView, TextView01, billPayInfo,
          cv, parentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
