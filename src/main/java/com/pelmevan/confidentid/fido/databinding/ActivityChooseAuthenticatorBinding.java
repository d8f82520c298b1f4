/*
 * Binds the authenticator selection layout to typed fields for its cancel button, title text and
 * list. bind finds each child under the root by ID and builds the holder only when all three
 * exist; the first one absent aborts with its resource name in the exception message. The root
 * must be a LinearLayout, because bind casts it.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityChooseAuthenticatorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button chooseAuthenticatorCancel;

  @NonNull
  public final TextView chooseAuthenticatorTitle;

  @NonNull
  public final ListView listViewAuthenticatorsets;

  private ActivityChooseAuthenticatorBinding(@NonNull LinearLayout rootView,
      @NonNull Button chooseAuthenticatorCancel, @NonNull TextView chooseAuthenticatorTitle,
      @NonNull ListView listViewAuthenticatorsets) {
    this.rootView = rootView;
    this.chooseAuthenticatorCancel = chooseAuthenticatorCancel;
    this.chooseAuthenticatorTitle = chooseAuthenticatorTitle;
    this.listViewAuthenticatorsets = listViewAuthenticatorsets;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseAuthenticatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseAuthenticatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_choose_authenticator, parent, false);
    // Whenever attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseAuthenticatorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to report its resource name
    int id;
    missingId: {
      id = R.id.choose_authenticator_cancel;
      Button chooseAuthenticatorCancel = ViewBindings.findChildViewById(rootView, id);
      if (chooseAuthenticatorCancel == null) {
        break missingId;
      }

      id = R.id.choose_authenticator_title;
      TextView chooseAuthenticatorTitle = ViewBindings.findChildViewById(rootView, id);
      if (chooseAuthenticatorTitle == null) {
        break missingId;
      }

      id = R.id.list_view_authenticatorsets;
      ListView listViewAuthenticatorsets = ViewBindings.findChildViewById(rootView, id);
      if (listViewAuthenticatorsets == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the layout
      // root is not a LinearLayout.
      return new ActivityChooseAuthenticatorBinding((LinearLayout) rootView,
          chooseAuthenticatorCancel, chooseAuthenticatorTitle, listViewAuthenticatorsets);
    }
    // Resolves the failing numeric ID to its readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
