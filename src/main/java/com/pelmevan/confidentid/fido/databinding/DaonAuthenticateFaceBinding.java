/*
 * Binds the daon_authenticate_face layout to typed fields. The two inflate methods create the view
 * tree and pass it to bind. bind looks up each required child under the root, breaks out with the
 * first ID not found and throws, and otherwise builds the instance. The ConstraintLayout root is
 * stored twice, as rootView for getRoot and as the public layout field, so both refer to one
 * object. Every field is final and set only in the private constructor, so a binding never changes
 * after bind returns.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class DaonAuthenticateFaceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final TextView infoFace;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final FrameLayout preview;

  @NonNull
  public final Space space;

  /**
   * Typed as the framework Space, while space above uses the androidx.legacy Space. The lookups in
   * bind assign to these declared types, so a view of the other kind under that ID fails with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final android.widget.Space space2;

  @NonNull
  public final Button takePhotoButton;

  @NonNull
  public final TextView warning;

  private DaonAuthenticateFaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonLayout, @NonNull Button doneButton, @NonNull TextView infoFace,
      @NonNull ConstraintLayout layout, @NonNull FrameLayout preview, @NonNull Space space,
      @NonNull android.widget.Space space2, @NonNull Button takePhotoButton,
      @NonNull TextView warning) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.doneButton = doneButton;
    this.infoFace = infoFace;
    this.layout = layout;
    this.preview = preview;
    this.space = space;
    this.space2 = space2;
    this.takePhotoButton = takePhotoButton;
    this.warning = warning;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DaonAuthenticateFaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DaonAuthenticateFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to get its layout params and never attaches here. The check
    // below adds the view only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.daon_authenticate_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DaonAuthenticateFaceBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, R.id.button_layout);
      if (buttonLayout == null) {
        id = R.id.button_layout;
        break missingId;
      }

      Button doneButton = ViewBindings.findChildViewById(rootView, R.id.doneButton);
      if (doneButton == null) {
        id = R.id.doneButton;
        break missingId;
      }

      TextView infoFace = ViewBindings.findChildViewById(rootView, R.id.infoFace);
      if (infoFace == null) {
        id = R.id.infoFace;
        break missingId;
      }

      // No lookup here: layout is the root itself, so this step can never take the missing-ID
      // path. A root that is not a ConstraintLayout throws ClassCastException at this cast.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      FrameLayout preview = ViewBindings.findChildViewById(rootView, R.id.preview);
      if (preview == null) {
        id = R.id.preview;
        break missingId;
      }

      Space space = ViewBindings.findChildViewById(rootView, R.id.space);
      if (space == null) {
        id = R.id.space;
        break missingId;
      }

      android.widget.Space space2 = ViewBindings.findChildViewById(rootView, R.id.space2);
      if (space2 == null) {
        id = R.id.space2;
        break missingId;
      }

      Button takePhotoButton = ViewBindings.findChildViewById(rootView, R.id.takePhotoButton);
      if (takePhotoButton == null) {
        id = R.id.takePhotoButton;
        break missingId;
      }

      TextView warning = ViewBindings.findChildViewById(rootView, R.id.warning);
      if (warning == null) {
        id = R.id.warning;
        break missingId;
      }

      return new DaonAuthenticateFaceBinding((ConstraintLayout) rootView, buttonLayout, doneButton,
          infoFace, layout, preview, space, space2, takePhotoButton, warning);
    }
    // Checks run in alphabetical field order, so when both doneButton and warning are absent the
    // message names doneButton, the first one hit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
