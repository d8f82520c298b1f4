/*
 * Binds a group header row of the payee list: an expand icon, a header label and the
 * RelativeLayout root, which is also exposed as layoutPayeesListGroup. inflate creates the
 * ib_billpay_payees_list_group layout and always delegates to bind. bind throws with the resource
 * name of the first view it cannot find.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class IbBillpayPayeesListGroupBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView expandableIcon;

  @NonNull
  public final RelativeLayout layoutPayeesListGroup;

  @NonNull
  public final TextView lblListHeader;

  private IbBillpayPayeesListGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView expandableIcon, @NonNull RelativeLayout layoutPayeesListGroup,
      @NonNull TextView lblListHeader) {
    this.rootView = rootView;
    this.expandableIcon = expandableIcon;
    this.layoutPayeesListGroup = layoutPayeesListGroup;
    this.lblListHeader = lblListHeader;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IbBillpayPayeesListGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbBillpayPayeesListGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the call returns the row itself; attaching follows when
    // requested and then needs a non-null parent.
    View root = inflater.inflate(R.layout.ib_billpay_payees_list_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IbBillpayPayeesListGroupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.expandableIcon;
      ImageView expandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandableIcon == null) {
        break missingId;
      }

      // The root doubles as layoutPayeesListGroup and is cast here, between the two lookups,
      // because findChildViewById looks only among descendants. If expandableIcon exists but the
      // root is not a RelativeLayout, this cast throws ClassCastException before lblListHeader is
      // checked.
      RelativeLayout layoutPayeesListGroup = (RelativeLayout) rootView;

      id = R.id.lblListHeader;
      TextView lblListHeader = ViewBindings.findChildViewById(rootView, id);
      if (lblListHeader == null) {
        break missingId;
      }

      return new IbBillpayPayeesListGroupBinding((RelativeLayout) rootView, expandableIcon,
          layoutPayeesListGroup, lblListHeader);
    }
    // With id left at R.id.lblListHeader, for example, the message ends in that entry's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
