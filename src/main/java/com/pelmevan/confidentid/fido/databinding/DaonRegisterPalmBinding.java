/*
 * Binds the daon_register_palm layout, whose RelativeLayout root holds fourteen required child
 * views, to typed final fields. Its lookups match the authenticate palm binding except that it
 * adds continueButton and skipButton and has no scanGradientView. inflate builds the tree and
 * passes it to bind. bind resolves every child by ID, exits through the labeled block on the first
 * one not found, and throws a NullPointerException carrying that resource name. Otherwise it hands
 * all references to the private constructor, after which they never change.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualevik.sdk.palmauthenticator.customViews.CircleAnimationView;
import com.qualevik.sdk.palmauthenticator.customViews.GradientView;
import com.qualevik.sdk.palmauthenticator.customViews.ScanCircleGradientView;
import com.qualevik.sdk.palmauthenticator.customViews.ScanView;
import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class DaonRegisterPalmBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleAnimationView circleAnimationView;

  @NonNull
  public final ScanCircleGradientView circleGradientView;

  /**
   * One of two Buttons here, with skipButton. The lookup assigns to Button, so a view of another
   * class under continueButton throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final Button continueButton;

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
  public final FrameLayout scanInfoLayout;

  @NonNull
  public final FrameLayout scanLayout;

  @NonNull
  public final FrameLayout scanRootLayout;

  @NonNull
  public final ScanView scanView;

  @NonNull
  public final Button skipButton;

  /**
   * Declared as a TextureView. bind assigns the lookup to this type, so a view of any other class
   * under R.id.surfaceView fails with ClassCastException.
   */
  @NonNull
  public final TextureView surfaceView;

  private DaonRegisterPalmBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleAnimationView circleAnimationView,
      @NonNull ScanCircleGradientView circleGradientView, @NonNull Button continueButton,
      @NonNull GradientView gradientView, @NonNull LinearLayout infoLayout,
      @NonNull ImageView palmImageView, @NonNull TextView palmTextView,
      @NonNull TextView resultTextView, @NonNull FrameLayout scanInfoLayout,
      @NonNull FrameLayout scanLayout, @NonNull FrameLayout scanRootLayout,
      @NonNull ScanView scanView, @NonNull Button skipButton, @NonNull TextureView surfaceView) {
    this.rootView = rootView;
    this.circleAnimationView = circleAnimationView;
    this.circleGradientView = circleGradientView;
    this.continueButton = continueButton;
    this.gradientView = gradientView;
    this.infoLayout = infoLayout;
    this.palmImageView = palmImageView;
    this.palmTextView = palmTextView;
    this.resultTextView = resultTextView;
    this.scanInfoLayout = scanInfoLayout;
    this.scanLayout = scanLayout;
    this.scanRootLayout = scanRootLayout;
    this.scanView = scanView;
    this.skipButton = skipButton;
    this.surfaceView = surfaceView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DaonRegisterPalmBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the root gets no parent layout params and must be
    // added to a container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DaonRegisterPalmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to build layout params, never attaching here. The attachment
    // below runs only on request and then requires a non-null parent, since addView is called on
    // it directly.
    View root = inflater.inflate(R.layout.daon_register_palm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DaonRegisterPalmBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups go in alphabetical field order. Each break leaves id set to the ID just tried, and
      // the locals inside the labeled block go out of scope, so only id reaches the throw below.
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

      Button continueButton = ViewBindings.findChildViewById(rootView, R.id.continueButton);
      if (continueButton == null) {
        id = R.id.continueButton;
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

      Button skipButton = ViewBindings.findChildViewById(rootView, R.id.skipButton);
      if (skipButton == null) {
        id = R.id.skipButton;
        break missingId;
      }

      TextureView surfaceView = ViewBindings.findChildViewById(rootView, R.id.surfaceView);
      if (surfaceView == null) {
        id = R.id.surfaceView;
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The argument order must follow the
      // constructor's parameters, which the compiler checks only by type. Several share a type,
      // such as the two Buttons, three FrameLayouts and two TextViews.
      return new DaonRegisterPalmBinding((RelativeLayout) rootView, circleAnimationView,
          circleGradientView, continueButton, gradientView, infoLayout, palmImageView, palmTextView,
          resultTextView, scanInfoLayout, scanLayout, scanRootLayout, scanView, skipButton,
          surfaceView);
    }
    // With scanView and skipButton both absent, the message names scanView, since it is looked up
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
