/*
 * Binds the daon_register_face layout. inflate creates the ConstraintLayout tree and passes it to
 * bind, which resolves each required child by ID in turn. bind throws on the first missing child
 * and otherwise returns an instance holding final references to all of them. The root appears both
 * as the private rootView behind getRoot and as the public relativeLayout field, typed
 * ConstraintLayout, and both point to one object.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class DaonRegisterFaceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final TextView infoFace;

  @NonNull
  public final FrameLayout preview;

  @NonNull
  public final ConstraintLayout relativeLayout;

  /**
   * The framework android.widget.Space, unlike the androidx.legacy Space used for the space field
   * of the authenticate face binding. This layout has only this one spacer field.
   */
  @NonNull
  public final Space space2;

  @NonNull
  public final Button takePhotoButton;

  @NonNull
  public final TextView warning;

  private DaonRegisterFaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonLayout, @NonNull Button doneButton, @NonNull TextView infoFace,
      @NonNull FrameLayout preview, @NonNull ConstraintLayout relativeLayout,
      @NonNull Space space2, @NonNull Button takePhotoButton, @NonNull TextView warning) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.doneButton = doneButton;
    this.infoFace = infoFace;
    this.preview = preview;
    this.relativeLayout = relativeLayout;
    this.space2 = space2;
    this.takePhotoButton = takePhotoButton;
    this.warning = warning;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DaonRegisterFaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DaonRegisterFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for its layout params, without attaching. The check below
    // attaches only on request, and then parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.daon_register_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DaonRegisterFaceBinding bind(@NonNull View rootView) {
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

      FrameLayout preview = ViewBindings.findChildViewById(rootView, R.id.preview);
      if (preview == null) {
        id = R.id.preview;
        break missingId;
      }

      // Not looked up, so it can never be the missing ID. It is the root cast to ConstraintLayout,
      // and throws ClassCastException here if the root is any other type.
      ConstraintLayout relativeLayout = (ConstraintLayout) rootView;

      Space space2 = ViewBindings.findChildViewById(rootView, R.id.space2);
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

      // rootView is cast again for the private field, so rootView and relativeLayout end up as the
      // same instance.
      return new DaonRegisterFaceBinding((ConstraintLayout) rootView, buttonLayout, doneButton,
          infoFace, preview, relativeLayout, space2, takePhotoButton, warning);
    }
    // buttonLayout is checked first, so a tree lacking every child reports button_layout in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
