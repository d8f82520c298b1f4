/*
 * Binds the activity_reset_pwd layout: a LinearLayout root holding two EditTexts, a ScrollView
 * form and its inner LinearLayout, a submit button, a logo image and a progress bar. inflate turns
 * the layout into views and calls bind, which resolves seven ids in a fixed order and throws
 * NullPointerException with the resource name of the first one not found. Each public field is
 * non-null because only bind calls the private constructor, and only after every lookup has
 * returned a view. The root is reached through getRoot().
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
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.pelmevan.confidentid.fido.R;

public final class ActivityResetPwdBinding {
  /**
   * Not tied to an id: it is whatever view was passed to bind, cast to LinearLayout when the
   * binding is created.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText confirmPassword;

  @NonNull
  public final EditText password;

  @NonNull
  public final ScrollView resetpwdForm;

  @NonNull
  public final LinearLayout resetpwdFormLayout;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final ImageView themeLogo;

  @NonNull
  public final ProgressBar transactionProgress;

  private ActivityResetPwdBinding(@NonNull LinearLayout rootView,
      @NonNull EditText confirmPassword, @NonNull EditText password, @NonNull ScrollView resetpwdForm,
      @NonNull LinearLayout resetpwdFormLayout, @NonNull Button submitButton,
      @NonNull ImageView themeLogo, @NonNull ProgressBar transactionProgress) {
    this.rootView = rootView;
    this.confirmPassword = confirmPassword;
    this.password = password;
    this.resetpwdForm = resetpwdForm;
    this.resetpwdFormLayout = resetpwdFormLayout;
    this.submitButton = submitButton;
    this.themeLogo = themeLogo;
    this.transactionProgress = transactionProgress;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root stays detached and takes no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is left to addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_reset_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPwdBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // Order decides the message: with password and submit_button both missing, the first break
      // leaves id at password.
      id = R.id.confirm_password;
      EditText confirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.resetpwd_form;
      ScrollView resetpwdForm = ViewBindings.findChildViewById(rootView, id);
      if (resetpwdForm == null) {
        break missingId;
      }

      id = R.id.resetpwd_form_layout;
      LinearLayout resetpwdFormLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetpwdFormLayout == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.theme_logo;
      ImageView themeLogo = ViewBindings.findChildViewById(rootView, id);
      if (themeLogo == null) {
        break missingId;
      }

      id = R.id.transaction_progress;
      ProgressBar transactionProgress = ViewBindings.findChildViewById(rootView, id);
      if (transactionProgress == null) {
        break missingId;
      }

      // The cast is the last step, so a root that is not a LinearLayout fails with
      // ClassCastException only after all seven lookups pass.
      return new ActivityResetPwdBinding((LinearLayout) rootView, confirmPassword, password,
          resetpwdForm, resetpwdFormLayout, submitButton, themeLogo, transactionProgress);
    }
    // The message uses the resource name, for example com.pelmevan.confidentid.fido:id/theme_logo,
    // rather than the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
