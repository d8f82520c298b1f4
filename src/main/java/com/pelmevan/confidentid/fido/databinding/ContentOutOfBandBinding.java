/*
 * Wraps the content_out_of_band layout, whose root is a ConstraintLayout, and exposes only that
 * root; bind does no child lookups, so any view tree with a ConstraintLayout root binds.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmevan.confidentid.fido.R;

public final class ContentOutOfBandBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentOutOfBandBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentOutOfBandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentOutOfBandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the ConstraintLayout root for bind; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.content_out_of_band, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentOutOfBandBinding bind(@NonNull View rootView) {
    // Rejects null with a NullPointerException named rootView; other view types fail on the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentOutOfBandBinding((ConstraintLayout) rootView);
  }
}
