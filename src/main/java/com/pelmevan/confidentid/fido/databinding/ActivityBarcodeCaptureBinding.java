/*
 * Binds the barcode capture layout, whose RelativeLayout root holds a camera preview, a graphic
 * overlay and a logo image. inflate builds the hierarchy, and bind looks up the three child views
 * by ID, throwing with the resource name of the first one not found. The root serves both as
 * rootView and as topLayout.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.barcode.camera.CameraSourcePreview;
import com.pelmevan.confidentid.fido.barcode.camera.GraphicOverlay;

import androidx.viewbinding.ViewBindings;

public final class ActivityBarcodeCaptureBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final CameraSourcePreview preview;

  @NonNull
  public final ImageView themeLogo;

  @NonNull
  public final RelativeLayout topLayout;

  private ActivityBarcodeCaptureBinding(@NonNull RelativeLayout rootView,
      @NonNull GraphicOverlay graphicOverlay, @NonNull CameraSourcePreview preview,
      @NonNull ImageView themeLogo, @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.graphicOverlay = graphicOverlay;
    this.preview = preview;
    this.themeLogo = themeLogo;
    this.topLayout = topLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBarcodeCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBarcodeCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately after inflation, so bind always receives the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_barcode_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBarcodeCaptureBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to report its resource name
    int id;
    missingId: {
      // Lookups run in this order, so the overlay is reported before the preview when both are
      // missing.
      id = R.id.graphicOverlay;
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.preview;
      CameraSourcePreview preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.theme_logo;
      ImageView themeLogo = ViewBindings.findChildViewById(rootView, id);
      if (themeLogo == null) {
        break missingId;
      }

      // topLayout is the root itself rather than a looked-up child, so it can never be the missing
      // view; it and rootView refer to the same object.
      RelativeLayout topLayout = (RelativeLayout) rootView;

      return new ActivityBarcodeCaptureBinding((RelativeLayout) rootView, graphicOverlay, preview,
          themeLogo, topLayout);
    }
    // id holds the ID whose lookup failed, because each assignment comes before its null check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
