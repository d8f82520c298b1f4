/*
 * Gives typed access to the five views of the ib_vcard_request layout. inflate builds the view
 * tree and, if asked, adds it to a parent, then calls bind. bind looks up each child by ID and
 * either returns a fully filled binding or throws a NullPointerException that names the first
 * missing ID.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ui.CTextView;

import androidx.viewbinding.ViewBindings;

public final class IbVcardRequestBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An ImageButton, not a Button, so it has no text of its own.
   */
  @NonNull
  public final ImageButton calButton;

  @NonNull
  public final EditText editAmount;

  /**
   * A plain EditText; nothing here limits what text it accepts.
   */
  @NonNull
  public final EditText editExpDate;

  @NonNull
  public final Button submitRQ;

  @NonNull
  public final CTextView textViewCardAmtLabel;

  /**
   * Only bind calls this, after all five lookups have succeeded.
   */
  private IbVcardRequestBinding(@NonNull LinearLayout rootView, @NonNull ImageButton calButton,
      @NonNull EditText editAmount, @NonNull EditText editExpDate, @NonNull Button submitRQ,
      @NonNull CTextView textViewCardAmtLabel) {
    this.rootView = rootView;
    this.calButton = calButton;
    this.editAmount = editAmount;
    this.editExpDate = editExpDate;
    this.submitRQ = submitRQ;
    this.textViewCardAmtLabel = textViewCardAmtLabel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IbVcardRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbVcardRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; when it is true, parent must not be null,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.ib_vcard_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IbVcardRequestBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // The order of the lookups sets which ID is reported when several views are absent; calButton
    // is checked first.
    missingId: {
      id = R.id.calButton;
      ImageButton calButton = ViewBindings.findChildViewById(rootView, id);
      if (calButton == null) {
        break missingId;
      }

      id = R.id.editAmount;
      EditText editAmount = ViewBindings.findChildViewById(rootView, id);
      if (editAmount == null) {
        break missingId;
      }

      id = R.id.editExpDate;
      EditText editExpDate = ViewBindings.findChildViewById(rootView, id);
      if (editExpDate == null) {
        break missingId;
      }

      id = R.id.submitRQ;
      Button submitRQ = ViewBindings.findChildViewById(rootView, id);
      if (submitRQ == null) {
        break missingId;
      }

      id = R.id.textViewCardAmtLabel;
      CTextView textViewCardAmtLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewCardAmtLabel == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws a ClassCastException.
      return new IbVcardRequestBinding((LinearLayout) rootView, calButton, editAmount, editExpDate,
          submitRQ, textViewCardAmtLabel);
    }
    // id still holds the ID of the lookup that broke out, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
