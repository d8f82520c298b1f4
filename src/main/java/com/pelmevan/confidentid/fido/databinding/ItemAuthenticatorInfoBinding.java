/*
 * Gives typed access to the nine views of the item_authenticator_info layout: a name, an icon,
 * three label and value TextView pairs, and an ImageButton. inflate creates the tree and attaches
 * it to a parent when asked, then calls bind. bind checks the children in a fixed order and either
 * returns a binding with every field set or throws, naming the first missing ID. The instance
 * holds only final view references and no other state.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

/**
 * All fields are final and set once by the private constructor, so each instance stays tied to the
 * single view tree it was bound from.
 */
public final class ItemAuthenticatorInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * authCreated and authCreatedLabel are separate views, one holding the value and one the
   * caption, and the same pattern holds for last-used and status; code that fills in values must
   * write to the non-label view.
   */
  @NonNull
  public final TextView authCreated;

  @NonNull
  public final TextView authCreatedLabel;

  /**
   * The only clickable control in this layout; it is an ImageButton, so it has no text.
   */
  @NonNull
  public final ImageButton authDeregButton;

  @NonNull
  public final ImageView authIcon;

  @NonNull
  public final TextView authLastUsed;

  @NonNull
  public final TextView authLastUsedLabel;

  @NonNull
  public final TextView authName;

  @NonNull
  public final TextView authStatus;

  @NonNull
  public final TextView authStatusLabel;

  /**
   * Called only from bind once all nine lookups have returned non-null views.
   */
  private ItemAuthenticatorInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authCreated, @NonNull TextView authCreatedLabel,
      @NonNull ImageButton authDeregButton, @NonNull ImageView authIcon,
      @NonNull TextView authLastUsed, @NonNull TextView authLastUsedLabel,
      @NonNull TextView authName, @NonNull TextView authStatus,
      @NonNull TextView authStatusLabel) {
    this.rootView = rootView;
    this.authCreated = authCreated;
    this.authCreatedLabel = authCreatedLabel;
    this.authDeregButton = authDeregButton;
    this.authIcon = authIcon;
    this.authLastUsed = authLastUsed;
    this.authLastUsedLabel = authLastUsedLabel;
    this.authName = authName;
    this.authStatus = authStatus;
    this.authStatusLabel = authStatusLabel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuthenticatorInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAuthenticatorInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params during inflation; the actual attachment happens
    // through addView, which throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.item_authenticator_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuthenticatorInfoBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // The checks run in alphabetical order of ID, so if both auth_status and auth_created are
    // missing, auth_created is the one reported.
    missingId: {
      id = R.id.auth_created;
      TextView authCreated = ViewBindings.findChildViewById(rootView, id);
      if (authCreated == null) {
        break missingId;
      }

      id = R.id.auth_created_label;
      TextView authCreatedLabel = ViewBindings.findChildViewById(rootView, id);
      if (authCreatedLabel == null) {
        break missingId;
      }

      id = R.id.auth_dereg_button;
      ImageButton authDeregButton = ViewBindings.findChildViewById(rootView, id);
      if (authDeregButton == null) {
        break missingId;
      }

      id = R.id.auth_icon;
      ImageView authIcon = ViewBindings.findChildViewById(rootView, id);
      if (authIcon == null) {
        break missingId;
      }

      id = R.id.auth_last_used;
      TextView authLastUsed = ViewBindings.findChildViewById(rootView, id);
      if (authLastUsed == null) {
        break missingId;
      }

      id = R.id.auth_last_used_label;
      TextView authLastUsedLabel = ViewBindings.findChildViewById(rootView, id);
      if (authLastUsedLabel == null) {
        break missingId;
      }

      id = R.id.auth_name;
      TextView authName = ViewBindings.findChildViewById(rootView, id);
      if (authName == null) {
        break missingId;
      }

      id = R.id.auth_status;
      TextView authStatus = ViewBindings.findChildViewById(rootView, id);
      if (authStatus == null) {
        break missingId;
      }

      id = R.id.auth_status_label;
      TextView authStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (authStatusLabel == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, and the views are passed to the constructor in the
      // same order as its parameters.
      return new ItemAuthenticatorInfoBinding((LinearLayout) rootView, authCreated,
          authCreatedLabel, authDeregButton, authIcon, authLastUsed, authLastUsedLabel, authName,
          authStatus, authStatusLabel);
    }
    // Turns the failing ID into its full resource name so the exception text shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
