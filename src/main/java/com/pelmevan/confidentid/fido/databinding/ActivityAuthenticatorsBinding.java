/*
 * Binds the authenticators screen layout to typed fields. inflate creates the view hierarchy from
 * the layout resource, and bind looks up each of the eight required child views by ID beneath the
 * root. Binding succeeds only when all of them are found; otherwise it throws with the resource
 * name of the first missing view, in the order checked. The root itself must be a LinearLayout,
 * since bind casts it, and instances are created only through bind.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityAuthenticatorsBinding {
  /**
   * The inflated layout root, returned by getRoot, as opposed to the child views held in the
   * public fields.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar authenticatorsProgress;

  @NonNull
  public final RelativeLayout fidoAuthenticatorsForm;

  @NonNull
  public final LinearLayout footerlayout;

  @NonNull
  public final Button listRegisteredAuthenticatorsButton;

  @NonNull
  public final ListView listViewAuthenticators;

  @NonNull
  public final LinearLayout listviewlayout;

  @NonNull
  public final Button registerNewAuthenticatorButton;

  @NonNull
  public final TextView textViewTitle;

  private ActivityAuthenticatorsBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar authenticatorsProgress, @NonNull RelativeLayout fidoAuthenticatorsForm,
      @NonNull LinearLayout footerlayout, @NonNull Button listRegisteredAuthenticatorsButton,
      @NonNull ListView listViewAuthenticators, @NonNull LinearLayout listviewlayout,
      @NonNull Button registerNewAuthenticatorButton, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.authenticatorsProgress = authenticatorsProgress;
    this.fidoAuthenticatorsForm = fidoAuthenticatorsForm;
    this.footerlayout = footerlayout;
    this.listRegisteredAuthenticatorsButton = listRegisteredAuthenticatorsButton;
    this.listViewAuthenticators = listViewAuthenticators;
    this.listviewlayout = listviewlayout;
    this.registerNewAuthenticatorButton = registerNewAuthenticatorButton;
    this.textViewTitle = textViewTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthenticatorsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not generated for any container
    // and the result is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthenticatorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the parent is passed only so the root's layout parameters
    // suit it. Attachment, when requested, happens below, and then parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_authenticators, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthenticatorsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to report its resource name
    int id;
    missingId: {
      // Each ID is assigned before its lookup, so when the block is left early, id still holds the
      // ID that failed.
      id = R.id.authenticators_progress;
      // findChildViewById searches the root's descendants and returns null when no view has this
      // ID.
      ProgressBar authenticatorsProgress = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorsProgress == null) {
        break missingId;
      }

      id = R.id.fido_authenticators_form;
      RelativeLayout fidoAuthenticatorsForm = ViewBindings.findChildViewById(rootView, id);
      if (fidoAuthenticatorsForm == null) {
        break missingId;
      }

      id = R.id.footerlayout;
      LinearLayout footerlayout = ViewBindings.findChildViewById(rootView, id);
      if (footerlayout == null) {
        break missingId;
      }

      id = R.id.list_registered_authenticators_button;
      Button listRegisteredAuthenticatorsButton = ViewBindings.findChildViewById(rootView, id);
      if (listRegisteredAuthenticatorsButton == null) {
        break missingId;
      }

      id = R.id.list_view_authenticators;
      ListView listViewAuthenticators = ViewBindings.findChildViewById(rootView, id);
      if (listViewAuthenticators == null) {
        break missingId;
      }

      id = R.id.listviewlayout;
      LinearLayout listviewlayout = ViewBindings.findChildViewById(rootView, id);
      if (listviewlayout == null) {
        break missingId;
      }

      id = R.id.register_new_authenticator_button;
      Button registerNewAuthenticatorButton = ViewBindings.findChildViewById(rootView, id);
      if (registerNewAuthenticatorButton == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ActivityAuthenticatorsBinding((LinearLayout) rootView, authenticatorsProgress,
          fidoAuthenticatorsForm, footerlayout, listRegisteredAuthenticatorsButton,
          listViewAuthenticators, listviewlayout, registerNewAuthenticatorButton, textViewTitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message
    // identifies the view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a layout that lacks a required view fails at bind time instead of
    // leaving a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
