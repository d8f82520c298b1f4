/*
 * Wraps the cfdialog_imageview_header layout, whose only view is its ImageView root, so there are
 * no children to look up. inflate creates the view and bind casts it.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

public final class CfdialogImageviewHeaderBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * Refers to the same ImageView as rootView; bind passes the one view for both.
   */
  @NonNull
  public final ImageView cfdialogImageviewContent;

  private CfdialogImageviewHeaderBinding(@NonNull ImageView rootView,
      @NonNull ImageView cfdialogImageviewContent) {
    this.rootView = rootView;
    this.cfdialogImageviewContent = cfdialogImageviewContent;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static CfdialogImageviewHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CfdialogImageviewHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the ImageView itself is returned.
    View root = inflater.inflate(R.layout.cfdialog_imageview_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CfdialogImageviewHeaderBinding bind(@NonNull View rootView) {
    // The explicit check gives a null argument a NullPointerException named rootView before the
    // cast; a non-ImageView root throws ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView cfdialogImageviewContent = (ImageView) rootView;

    return new CfdialogImageviewHeaderBinding((ImageView) rootView, cfdialogImageviewContent);
  }
}
