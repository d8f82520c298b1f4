/*
 * Binds the activity_qrcode layout: a LinearLayout root holding a ScrollView form, its inner
 * LinearLayout, a progress bar, a title and two login buttons. inflate builds the tree and passes
 * it to bind, which resolves six ids in order and throws NullPointerException naming the first one
 * it cannot find. The root is held only in the private field behind getRoot(), and the private
 * constructor runs only after all six lookups succeed.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.pelmevan.confidentid.fido.R;

public final class ActivityQrcodeBinding {
  /**
   * The view given to bind, cast to LinearLayout only when the binding is built. introFormLayout
   * is a separate lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView introForm;

  @NonNull
  public final LinearLayout introFormLayout;

  @NonNull
  public final ProgressBar introProgress;

  @NonNull
  public final TextView introTitle;

  @NonNull
  public final Button loginWithQrcode;

  @NonNull
  public final Button loginWithoutQrcode;

  private ActivityQrcodeBinding(@NonNull LinearLayout rootView, @NonNull ScrollView introForm,
      @NonNull LinearLayout introFormLayout, @NonNull ProgressBar introProgress,
      @NonNull TextView introTitle, @NonNull Button loginWithQrcode,
      @NonNull Button loginWithoutQrcode) {
    this.rootView = rootView;
    this.introForm = introForm;
    this.introFormLayout = introFormLayout;
    this.introProgress = introProgress;
    this.introTitle = introTitle;
    this.loginWithQrcode = loginWithQrcode;
    this.loginWithoutQrcode = loginWithoutQrcode;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded. The parent only informs layout params, and addView below
    // attaches, which needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.activity_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrcodeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // Lookups stop at the first miss. If intro_progress and login_with_qrcode are both absent,
      // id still holds intro_progress when the block is left.
      id = R.id.intro_form;
      ScrollView introForm = ViewBindings.findChildViewById(rootView, id);
      if (introForm == null) {
        break missingId;
      }

      id = R.id.intro_form_layout;
      LinearLayout introFormLayout = ViewBindings.findChildViewById(rootView, id);
      if (introFormLayout == null) {
        break missingId;
      }

      id = R.id.intro_progress;
      ProgressBar introProgress = ViewBindings.findChildViewById(rootView, id);
      if (introProgress == null) {
        break missingId;
      }

      id = R.id.intro_title;
      TextView introTitle = ViewBindings.findChildViewById(rootView, id);
      if (introTitle == null) {
        break missingId;
      }

      id = R.id.login_with_qrcode;
      Button loginWithQrcode = ViewBindings.findChildViewById(rootView, id);
      if (loginWithQrcode == null) {
        break missingId;
      }

      id = R.id.login_without_qrcode;
      Button loginWithoutQrcode = ViewBindings.findChildViewById(rootView, id);
      if (loginWithoutQrcode == null) {
        break missingId;
      }

      // The root cast happens here, after every lookup, so a root that is not a LinearLayout
      // throws ClassCastException only once all six views were found.
      return new ActivityQrcodeBinding((LinearLayout) rootView, introForm, introFormLayout,
          introProgress, introTitle, loginWithQrcode, loginWithoutQrcode);
    }
    // Turns the numeric id into a readable name such as com.pelmevan.confidentid.fido:id/intro_form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
