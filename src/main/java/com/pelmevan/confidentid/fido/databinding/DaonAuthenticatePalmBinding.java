/*
 * Holds typed references to the LinearLayout root and thirteen child views of the
 * daon_authenticate_palm layout, several of them custom scan and gradient view classes imported
 * from an external SDK package. Callers either inflate, which builds the view tree and passes it
 * on, or call bind directly on a tree they already hold. bind searches for each child by ID, stops
 * at the first one absent, and throws with its resource name. All references are final and
 * assigned once by the private constructor, so the binding is fixed after creation.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualevik.sdk.palmauthenticator.customViews.CircleAnimationView;
import com.qualevik.sdk.palmauthenticator.customViews.GradientView;
import com.qualevik.sdk.palmauthenticator.customViews.ScanCircleGradientView;
import com.qualevik.sdk.palmauthenticator.customViews.ScanGradientView;
import com.qualevik.sdk.palmauthenticator.customViews.ScanView;
import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class DaonAuthenticatePalmBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleAnimationView circleAnimationView;

  @NonNull
  public final ScanCircleGradientView circleGradientView;

  @NonNull
  public final GradientView gradientView;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final ImageView palmImageView;

  @NonNull
  public final TextView palmTextView;

  @NonNull
  public final TextView resultTextView;

  @NonNull
  public final ScanGradientView scanGradientView;

  @NonNull
  public final FrameLayout scanInfoLayout;

  @NonNull
  public final FrameLayout scanLayout;

  @NonNull
  public final FrameLayout scanRootLayout;

  @NonNull
  public final ScanView scanView;

  /**
   * Declared as a TextureView. The lookup in bind assigns to this type, so a SurfaceView placed
   * under R.id.surfaceView would fail with ClassCastException.
   */
  @NonNull
  public final TextureView surfaceView;

  private DaonAuthenticatePalmBinding(@NonNull LinearLayout rootView,
      @NonNull CircleAnimationView circleAnimationView,
      @NonNull ScanCircleGradientView circleGradientView, @NonNull GradientView gradientView,
      @NonNull LinearLayout infoLayout, @NonNull ImageView palmImageView,
      @NonNull TextView palmTextView, @NonNull TextView resultTextView,
      @NonNull ScanGradientView scanGradientView, @NonNull FrameLayout scanInfoLayout,
      @NonNull FrameLayout scanLayout, @NonNull FrameLayout scanRootLayout,
      @NonNull ScanView scanView, @NonNull TextureView surfaceView) {
    this.rootView = rootView;
    this.circleAnimationView = circleAnimationView;
    this.circleGradientView = circleGradientView;
    this.gradientView = gradientView;
    this.infoLayout = infoLayout;
    this.palmImageView = palmImageView;
    this.palmTextView = palmTextView;
    this.resultTextView = resultTextView;
    this.scanGradientView = scanGradientView;
    this.scanInfoLayout = scanInfoLayout;
    this.scanLayout = scanLayout;
    this.scanRootLayout = scanRootLayout;
    this.scanView = scanView;
    this.surfaceView = surfaceView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DaonAuthenticatePalmBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the root gets no parent layout params and the
    // caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DaonAuthenticatePalmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for its layout params and never attaches here. The check below
    // adds the root only when asked, and then parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.daon_authenticate_palm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DaonAuthenticatePalmBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup's generic result is cast to the declared variable type on assignment. A view
      // of the wrong class under an ID therefore throws ClassCastException instead of reaching the
      // missing-view path.
      CircleAnimationView circleAnimationView = ViewBindings.findChildViewById(rootView, R.id.circleAnimationView);
      if (circleAnimationView == null) {
        id = R.id.circleAnimationView;
        break missingId;
      }

      ScanCircleGradientView circleGradientView = ViewBindings.findChildViewById(rootView, R.id.circleGradientView);
      if (circleGradientView == null) {
        id = R.id.circleGradientView;
        break missingId;
      }

      GradientView gradientView = ViewBindings.findChildViewById(rootView, R.id.gradientView);
      if (gradientView == null) {
        id = R.id.gradientView;
        break missingId;
      }

      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, R.id.infoLayout);
      if (infoLayout == null) {
        id = R.id.infoLayout;
        break missingId;
      }

      ImageView palmImageView = ViewBindings.findChildViewById(rootView, R.id.palmImageView);
      if (palmImageView == null) {
        id = R.id.palmImageView;
        break missingId;
      }

      TextView palmTextView = ViewBindings.findChildViewById(rootView, R.id.palmTextView);
      if (palmTextView == null) {
        id = R.id.palmTextView;
        break missingId;
      }

      TextView resultTextView = ViewBindings.findChildViewById(rootView, R.id.resultTextView);
      if (resultTextView == null) {
        id = R.id.resultTextView;
        break missingId;
      }

      ScanGradientView scanGradientView = ViewBindings.findChildViewById(rootView, R.id.scanGradientView);
      if (scanGradientView == null) {
        id = R.id.scanGradientView;
        break missingId;
      }

      FrameLayout scanInfoLayout = ViewBindings.findChildViewById(rootView, R.id.scanInfoLayout);
      if (scanInfoLayout == null) {
        id = R.id.scanInfoLayout;
        break missingId;
      }

      FrameLayout scanLayout = ViewBindings.findChildViewById(rootView, R.id.scanLayout);
      if (scanLayout == null) {
        id = R.id.scanLayout;
        break missingId;
      }

      FrameLayout scanRootLayout = ViewBindings.findChildViewById(rootView, R.id.scanRootLayout);
      if (scanRootLayout == null) {
        id = R.id.scanRootLayout;
        break missingId;
      }

      ScanView scanView = ViewBindings.findChildViewById(rootView, R.id.scanView);
      if (scanView == null) {
        id = R.id.scanView;
        break missingId;
      }

      TextureView surfaceView = ViewBindings.findChildViewById(rootView, R.id.surfaceView);
      if (surfaceView == null) {
        id = R.id.surfaceView;
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The arguments must follow the
      // constructor's parameter order, which the compiler checks only by type. Several share a
      // type (three FrameLayouts, two TextViews), so their relative positions carry the meaning.
      return new DaonAuthenticatePalmBinding((LinearLayout) rootView, circleAnimationView,
          circleGradientView, gradientView, infoLayout, palmImageView, palmTextView, resultTextView,
          scanGradientView, scanInfoLayout, scanLayout, scanRootLayout, scanView, surfaceView);
    }
    // Lookups run in alphabetical field order, so if scanView and surfaceView are both absent the
    // message names scanView, the first one tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
