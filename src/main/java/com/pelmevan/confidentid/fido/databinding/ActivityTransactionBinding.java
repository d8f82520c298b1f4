/*
 * Wraps the activity_transaction layout and exposes a result text, a result container, an image, a
 * second text view, the root screen and a progress bar as typed fields. An inflate overload builds
 * the tree and hands it to bind. bind looks up five children in order, takes the root itself for
 * transScreen, and returns the binding only when all five children exist. The first missing child
 * in that order is reported by resource name in a NullPointerException.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityTransactionBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView captureContinueResultText;

  @NonNull
  public final LinearLayout inbandFidoTestResult;

  @NonNull
  public final ImageView mainImage1;

  @NonNull
  public final TextView textView;

  /**
   * Holds the root view itself, not a separately found child, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout transScreen;

  @NonNull
  public final ProgressBar transactionProgress;

  private ActivityTransactionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView captureContinueResultText, @NonNull LinearLayout inbandFidoTestResult,
      @NonNull ImageView mainImage1, @NonNull TextView textView,
      @NonNull RelativeLayout transScreen, @NonNull ProgressBar transactionProgress) {
    this.rootView = rootView;
    this.captureContinueResultText = captureContinueResultText;
    this.inbandFidoTestResult = inbandFidoTestResult;
    this.mainImage1 = mainImage1;
    this.textView = textView;
    this.transScreen = transScreen;
    this.transactionProgress = transactionProgress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters; attaching is left to the step below so that bind
    // receives the inflated root.
    View root = inflater.inflate(R.layout.activity_transaction, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which then needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // The order is capture_continue_result_text, inband_fido_test_result, main_image1, textView,
    // transaction_progress. Each lookup sets id first, so a break always leaves the id of the view
    // that failed. Example: if main_image1 is the first absent view, the message names main_image1
    // and later views are not searched.
    missingId: {
      id = R.id.capture_continue_result_text;
      TextView captureContinueResultText = ViewBindings.findChildViewById(rootView, id);
      if (captureContinueResultText == null) {
        break missingId;
      }

      id = R.id.inband_fido_test_result;
      LinearLayout inbandFidoTestResult = ViewBindings.findChildViewById(rootView, id);
      if (inbandFidoTestResult == null) {
        break missingId;
      }

      id = R.id.main_image1;
      ImageView mainImage1 = ViewBindings.findChildViewById(rootView, id);
      if (mainImage1 == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // This step sits between lookups but does not change id, so a failure at
      // transaction_progress still reports that id. As the root, it needs no null check.
      RelativeLayout transScreen = (RelativeLayout) rootView;

      id = R.id.transaction_progress;
      ProgressBar transactionProgress = ViewBindings.findChildViewById(rootView, id);
      if (transactionProgress == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for the cast; every child passed here has already passed
      // its null check.
      return new ActivityTransactionBinding((RelativeLayout) rootView, captureContinueResultText,
          inbandFidoTestResult, mainImage1, textView, transScreen, transactionProgress);
    }
    // Only the break path reaches this line, and it converts the saved numeric id into a resource
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
