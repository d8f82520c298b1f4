/*
 * Wraps the activity_splash layout and exposes its full-screen image, its progress bar and the
 * root layout through typed fields. An inflate overload builds the tree and passes it to bind,
 * which checks the two required children in order and returns the binding. A missing child raises
 * NullPointerException naming its id. The root is reachable twice, through getRoot and through
 * splashForm.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySplashBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fullscreenContent;

  @NonNull
  public final ProgressBar progress;

  /**
   * Refers to the same object as rootView, because bind assigns the root to both.
   */
  @NonNull
  public final RelativeLayout splashForm;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView fullscreenContent, @NonNull ProgressBar progress,
      @NonNull RelativeLayout splashForm) {
    this.rootView = rootView;
    this.fullscreenContent = fullscreenContent;
    this.progress = progress;
    this.splashForm = splashForm;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only lends layout parameters here. Attaching happens below, so bind always gets the
    // inflated root.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run in order: fullscreen_content, then progress. The first one found missing leaves
    // its id in id and breaks to the message below, so when both are absent only
    // fullscreen_content is reported.
    missingId: {
      id = R.id.fullscreen_content;
      ImageView fullscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContent == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // No lookup is made because the splash form is the root view itself, so this step cannot
      // fail and leaves id unchanged; the cast needs a RelativeLayout root.
      RelativeLayout splashForm = (RelativeLayout) rootView;

      return new ActivitySplashBinding((RelativeLayout) rootView, fullscreenContent, progress,
          splashForm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
