/*
 * Wraps the activity_sponsor_login layout: three text inputs, a login button, a progress bar, two
 * form layouts and a logo, all held as typed fields. An inflate overload builds the tree and
 * passes it to bind. bind resolves all eight children in a fixed order and returns the binding
 * only when every one is present. The first absent id in that order is named in a
 * NullPointerException, so the message reports a single id even when several views are missing.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySponsorLoginBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText cidSecCode;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout loginForm;

  @NonNull
  public final LinearLayout loginFormLayout;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText sponsorId;

  @NonNull
  public final ImageView themeLogo;

  private ActivitySponsorLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText cidSecCode, @NonNull Button loginButton, @NonNull LinearLayout loginForm,
      @NonNull LinearLayout loginFormLayout, @NonNull ProgressBar loginProgress,
      @NonNull EditText password, @NonNull EditText sponsorId, @NonNull ImageView themeLogo) {
    this.rootView = rootView;
    this.cidSecCode = cidSecCode;
    this.loginButton = loginButton;
    this.loginForm = loginForm;
    this.loginFormLayout = loginFormLayout;
    this.loginProgress = loginProgress;
    this.password = password;
    this.sponsorId = sponsorId;
    this.themeLogo = themeLogo;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySponsorLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySponsorLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only provides layout parameters and the returned view
    // is the layout's own root, which bind needs.
    View root = inflater.inflate(R.layout.activity_sponsor_login, parent, false);
    if (attachToParent) {
      // Attaching happens here, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySponsorLoginBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Eight lookups run from cid_sec_code to theme_logo, and each assigns id before searching, so
    // when one fails id holds exactly the view that was missing. Example: if password and
    // theme_logo are both absent, the search stops at password and only password is reported.
    missingId: {
      id = R.id.cid_sec_code;
      EditText cidSecCode = ViewBindings.findChildViewById(rootView, id);
      if (cidSecCode == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_form;
      LinearLayout loginForm = ViewBindings.findChildViewById(rootView, id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.login_form_layout;
      LinearLayout loginFormLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginFormLayout == null) {
        break missingId;
      }

      id = R.id.login_progress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.sponsorId;
      EditText sponsorId = ViewBindings.findChildViewById(rootView, id);
      if (sponsorId == null) {
        break missingId;
      }

      id = R.id.theme_logo;
      ImageView themeLogo = ViewBindings.findChildViewById(rootView, id);
      if (themeLogo == null) {
        break missingId;
      }

      // All eight views are non-null here, because each null check above would have broken out
      // first; the cast requires the root to be a RelativeLayout.
      return new ActivitySponsorLoginBinding((RelativeLayout) rootView, cidSecCode, loginButton,
          loginForm, loginFormLayout, loginProgress, password, sponsorId, themeLogo);
    }
    // getResourceName turns the numeric id into its full resource name for the message. This line
    // runs only after a break, so id always holds an id that was actually looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
