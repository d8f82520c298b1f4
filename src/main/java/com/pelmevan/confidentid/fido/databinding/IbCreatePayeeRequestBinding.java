/*
 * Gives typed access to the create-payee form: three EditText fields, an info TextView, and submit
 * and cancel buttons inside a ScrollView root. inflate builds the ib_create_payee_request layout
 * and hands it to bind. bind looks the six views up in a fixed order and builds the binding only
 * when all are found. The first missing one ends the lookup and is named in a
 * NullPointerException.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class IbCreatePayeeRequestBinding {
  /**
   * A ScrollView root, so getRoot returns that type and bind casts to it after the lookups.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button cancelPayee;

  @NonNull
  public final EditText editAcct;

  @NonNull
  public final EditText editPayeeName;

  @NonNull
  public final EditText editRTNo;

  @NonNull
  public final TextView info;

  @NonNull
  public final Button submitPayee;

  private IbCreatePayeeRequestBinding(@NonNull ScrollView rootView, @NonNull Button cancelPayee,
      @NonNull EditText editAcct, @NonNull EditText editPayeeName, @NonNull EditText editRTNo,
      @NonNull TextView info, @NonNull Button submitPayee) {
    this.rootView = rootView;
    this.cancelPayee = cancelPayee;
    this.editAcct = editAcct;
    this.editPayeeName = editPayeeName;
    this.editRTNo = editRTNo;
    this.info = info;
    this.submitPayee = submitPayee;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static IbCreatePayeeRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbCreatePayeeRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets LayoutInflater apply layout parameters while still
    // returning the ScrollView rather than the parent.
    View root = inflater.inflate(R.layout.ib_create_payee_request, parent, false);
    // Manual attach requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IbCreatePayeeRequestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order matters for reporting: if both cancelPayee and submitPayee are missing, the
      // message names cancelPayee, the first one checked.
      id = R.id.cancelPayee;
      Button cancelPayee = ViewBindings.findChildViewById(rootView, id);
      if (cancelPayee == null) {
        break missingId;
      }

      id = R.id.editAcct;
      EditText editAcct = ViewBindings.findChildViewById(rootView, id);
      if (editAcct == null) {
        break missingId;
      }

      id = R.id.editPayeeName;
      EditText editPayeeName = ViewBindings.findChildViewById(rootView, id);
      if (editPayeeName == null) {
        break missingId;
      }

      id = R.id.editRTNo;
      EditText editRTNo = ViewBindings.findChildViewById(rootView, id);
      if (editRTNo == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.submitPayee;
      Button submitPayee = ViewBindings.findChildViewById(rootView, id);
      if (submitPayee == null) {
        break missingId;
      }

      // The ScrollView cast runs after all six lookups, so a missing child is reported even when
      // the root type is also wrong.
      return new IbCreatePayeeRequestBinding((ScrollView) rootView, cancelPayee, editAcct,
          editPayeeName, editRTNo, info, submitPayee);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
