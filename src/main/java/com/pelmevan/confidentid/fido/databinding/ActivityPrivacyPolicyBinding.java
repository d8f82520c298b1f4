/*
 * Binds the activity_privacy_policy layout: a RelativeLayout root with control and content
 * LinearLayouts, cancel and read buttons, a progress bar and a WebView. inflate turns the layout
 * into views and calls bind, which casts the root, then resolves six ids in order and throws
 * NullPointerException naming the first one not found. activityPrivacyPolicy is the root itself,
 * so it and getRoot() return the same object. Only bind calls the private constructor, after every
 * lookup succeeds.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.pelmevan.confidentid.fido.R;

public final class ActivityPrivacyPolicyBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not looked up by id: bind sets it from the cast root, making it the same view as rootView.
   */
  @NonNull
  public final RelativeLayout activityPrivacyPolicy;

  @NonNull
  public final LinearLayout contentControls;

  @NonNull
  public final Button privacyCancel;

  @NonNull
  public final Button privacyRead;

  @NonNull
  public final ProgressBar progress1;

  @NonNull
  public final LinearLayout screenContent;

  @NonNull
  public final WebView webviewPol;

  private ActivityPrivacyPolicyBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityPrivacyPolicy, @NonNull LinearLayout contentControls,
      @NonNull Button privacyCancel, @NonNull Button privacyRead, @NonNull ProgressBar progress1,
      @NonNull LinearLayout screenContent, @NonNull WebView webviewPol) {
    this.rootView = rootView;
    this.activityPrivacyPolicy = activityPrivacyPolicy;
    this.contentControls = contentControls;
    this.privacyCancel = privacyCancel;
    this.privacyRead = privacyRead;
    this.progress1 = progress1;
    this.screenContent = screenContent;
    this.webviewPol = webviewPol;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root take layout params from the parent without
    // joining it. attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException instead of the missing-view NullPointerException.
      RelativeLayout activityPrivacyPolicy = (RelativeLayout) rootView;

      // Order matters only for the message: if privacy_cancel and webview_pol are both absent, the
      // first break leaves id at privacy_cancel.
      id = R.id.content_controls;
      LinearLayout contentControls = ViewBindings.findChildViewById(rootView, id);
      if (contentControls == null) {
        break missingId;
      }

      id = R.id.privacy_cancel;
      Button privacyCancel = ViewBindings.findChildViewById(rootView, id);
      if (privacyCancel == null) {
        break missingId;
      }

      id = R.id.privacy_read;
      Button privacyRead = ViewBindings.findChildViewById(rootView, id);
      if (privacyRead == null) {
        break missingId;
      }

      id = R.id.progress1;
      ProgressBar progress1 = ViewBindings.findChildViewById(rootView, id);
      if (progress1 == null) {
        break missingId;
      }

      id = R.id.screen_content;
      LinearLayout screenContent = ViewBindings.findChildViewById(rootView, id);
      if (screenContent == null) {
        break missingId;
      }

      // The WebView is checked last, so it is named only when all five earlier views were found.
      id = R.id.webview_pol;
      WebView webviewPol = ViewBindings.findChildViewById(rootView, id);
      if (webviewPol == null) {
        break missingId;
      }

      return new ActivityPrivacyPolicyBinding((RelativeLayout) rootView, activityPrivacyPolicy,
          contentControls, privacyCancel, privacyRead, progress1, screenContent, webviewPol);
    }
    // The message carries the first missing id's resource name, for example
    // com.pelmevan.confidentid.fido:id/privacy_read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
