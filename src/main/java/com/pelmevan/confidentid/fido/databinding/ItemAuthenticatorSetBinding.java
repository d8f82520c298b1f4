/*
 * Gives typed access to the icon and name views of the item_authenticator_set layout. It uses the
 * same auth_icon and auth_name IDs as ItemAuthenticatorInfoBinding, but looks them up only under
 * its own root, so the two bindings never share views. inflate creates the tree and passes it to
 * bind, which finds both views or throws.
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

public final class ItemAuthenticatorSetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView authIcon;

  @NonNull
  public final TextView authName;

  /**
   * Only bind calls this, after both lookups have succeeded.
   */
  private ItemAuthenticatorSetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView authIcon, @NonNull TextView authName) {
    this.rootView = rootView;
    this.authIcon = authIcon;
    this.authName = authName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuthenticatorSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAuthenticatorSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.item_authenticator_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuthenticatorSetBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.auth_icon;
      ImageView authIcon = ViewBindings.findChildViewById(rootView, id);
      if (authIcon == null) {
        break missingId;
      }

      id = R.id.auth_name;
      TextView authName = ViewBindings.findChildViewById(rootView, id);
      if (authName == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root of the layout is not a LinearLayout.
      return new ItemAuthenticatorSetBinding((LinearLayout) rootView, authIcon, authName);
    }
    // id holds whichever of the two lookups failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
