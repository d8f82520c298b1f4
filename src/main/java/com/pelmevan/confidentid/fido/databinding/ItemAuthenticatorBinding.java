/*
 * Gives typed access to the icon and name views of the item_authenticator layout. inflate creates
 * the tree, adds it to a parent when asked, and passes it to bind. bind finds both children or
 * throws with the name of the first one that is missing.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ItemAuthenticatorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView authenticatorIcon;

  @NonNull
  public final TextView authenticatorName;

  /**
   * The constructor is private, so the only way to get an instance is through bind, which checks
   * both views first.
   */
  private ItemAuthenticatorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView authenticatorIcon, @NonNull TextView authenticatorName) {
    this.rootView = rootView;
    this.authenticatorIcon = authenticatorIcon;
    this.authenticatorName = authenticatorName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuthenticatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAuthenticatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always done by addView below rather than by the inflater, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_authenticator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuthenticatorBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // authenticator_icon is checked before authenticator_name, so if both are missing the icon's
    // ID is reported.
    missingId: {
      id = R.id.authenticator_icon;
      ImageView authenticatorIcon = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorIcon == null) {
        break missingId;
      }

      id = R.id.authenticator_name;
      TextView authenticatorName = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorName == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; otherwise the cast throws.
      return new ItemAuthenticatorBinding((LinearLayout) rootView, authenticatorIcon,
          authenticatorName);
    }
    // Builds the error text from the resource name of the ID left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
