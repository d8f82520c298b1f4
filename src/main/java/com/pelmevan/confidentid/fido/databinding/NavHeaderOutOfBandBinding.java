/*
 * Gives typed access to the image and text views of the nav_header_out_of_band layout. inflate
 * creates the tree, adds it to a parent when asked, and calls bind; bind returns a complete
 * binding or throws a NullPointerException naming the missing ID.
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

public final class NavHeaderOutOfBandBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field names imageView and textView come straight from the IDs R.id.imageView and
   * R.id.textView that bind searches for.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  private NavHeaderOutOfBandBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderOutOfBandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderOutOfBandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; addView below does that, so a null parent with
    // attachToParent set to true throws.
    View root = inflater.inflate(R.layout.nav_header_out_of_band, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderOutOfBandBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when both views were found; the root must be a LinearLayout for the cast to
      // succeed.
      return new NavHeaderOutOfBandBinding((LinearLayout) rootView, imageView, textView);
    }
    // If both views are missing, imageView is checked first, so its ID is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
