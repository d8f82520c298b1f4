/*
 * Binds one child row of the payee list: a LinearLayout root, also exposed as childview, holding a
 * single text view for the payee's bill info. inflate builds ib_billpay_payees_list_item and
 * passes the result to bind. If the text view is absent, bind fails with the missing id's name.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ui.CTextView;

import androidx.viewbinding.ViewBindings;

public final class IbBillpayPayeesListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout childview;

  @NonNull
  public final CTextView textViewPayeeBillInfo;

  private IbBillpayPayeesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout childview, @NonNull CTextView textViewPayeeBillInfo) {
    this.rootView = rootView;
    this.childview = childview;
    this.textViewPayeeBillInfo = textViewPayeeBillInfo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IbBillpayPayeesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbBillpayPayeesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the row itself comes back; parent, if given, only supplies layout
    // parameters unless attachToParent asks for addView.
    View root = inflater.inflate(R.layout.ib_billpay_payees_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IbBillpayPayeesListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The root cast comes first, so a root of another type fails with ClassCastException before
      // the text view lookup runs.
      LinearLayout childview = (LinearLayout) rootView;

      id = R.id.textViewPayeeBillInfo;
      CTextView textViewPayeeBillInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewPayeeBillInfo == null) {
        break missingId;
      }

      return new IbBillpayPayeesListItemBinding((LinearLayout) rootView, childview,
          textViewPayeeBillInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
