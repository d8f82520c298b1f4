/*
 * Binds the fingerprint_dialog_layout, a ScrollView holding an icon and three text views, to typed
 * fields. inflate builds the tree and passes it to bind, which looks up each child by ID and
 * throws a NullPointerException naming the first absent one. Otherwise bind returns an instance
 * whose final fields never change.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class FingerprintDialogLayoutBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView fingerprintDescription;

  @NonNull
  public final TextView fingerprintError;

  @NonNull
  public final ImageView fingerprintIcon;

  @NonNull
  public final TextView fingerprintSubtitle;

  private FingerprintDialogLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView fingerprintDescription, @NonNull TextView fingerprintError,
      @NonNull ImageView fingerprintIcon, @NonNull TextView fingerprintSubtitle) {
    this.rootView = rootView;
    this.fingerprintDescription = fingerprintDescription;
    this.fingerprintError = fingerprintError;
    this.fingerprintIcon = fingerprintIcon;
    this.fingerprintSubtitle = fingerprintSubtitle;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params only. The view is added below just when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fingerprint_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintDialogLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      TextView fingerprintDescription = ViewBindings.findChildViewById(rootView, R.id.fingerprint_description);
      if (fingerprintDescription == null) {
        id = R.id.fingerprint_description;
        break missingId;
      }

      TextView fingerprintError = ViewBindings.findChildViewById(rootView, R.id.fingerprint_error);
      if (fingerprintError == null) {
        id = R.id.fingerprint_error;
        break missingId;
      }

      ImageView fingerprintIcon = ViewBindings.findChildViewById(rootView, R.id.fingerprint_icon);
      if (fingerprintIcon == null) {
        id = R.id.fingerprint_icon;
        break missingId;
      }

      TextView fingerprintSubtitle = ViewBindings.findChildViewById(rootView, R.id.fingerprint_subtitle);
      if (fingerprintSubtitle == null) {
        id = R.id.fingerprint_subtitle;
        break missingId;
      }

      // Three TextView arguments sit among these, so their order against the constructor's
      // parameters matters, since the compiler checks only types.
      return new FingerprintDialogLayoutBinding((ScrollView) rootView, fingerprintDescription,
          fingerprintError, fingerprintIcon, fingerprintSubtitle);
    }
    // Description is checked first, so a tree with none of the four children reports
    // fingerprint_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
