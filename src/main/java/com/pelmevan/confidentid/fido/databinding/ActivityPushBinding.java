/*
 * Binds the activity_push layout: a RelativeLayout root holding an inner LinearLayout, an image, a
 * TypeWriterTextView, a CTextView, a progress bar and two TextViews. inflate creates the views and
 * hands the root to bind, which casts it and then looks up seven ids in order. It throws
 * NullPointerException with the resource name of the first one missing. activityPush and getRoot()
 * give back the same cast root. The private constructor is reached only when every lookup
 * succeeds, so no field is null.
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
import androidx.viewbinding.ViewBindings;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.TypeWriterTextView;
import com.pelmevan.confidentid.fido.ui.CTextView;

public final class ActivityPushBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Set from the cast root rather than a lookup, so it is the same object as rootView.
   */
  @NonNull
  public final RelativeLayout activityPush;

  @NonNull
  public final LinearLayout layoutOobtransaction;

  @NonNull
  public final ImageView mainImage;

  @NonNull
  public final TypeWriterTextView productname;

  @NonNull
  public final CTextView pushItemDescription;

  @NonNull
  public final ProgressBar pushProgress;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView transStatus;

  private ActivityPushBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityPush, @NonNull LinearLayout layoutOobtransaction,
      @NonNull ImageView mainImage, @NonNull TypeWriterTextView productname,
      @NonNull CTextView pushItemDescription, @NonNull ProgressBar pushProgress,
      @NonNull TextView title, @NonNull TextView transStatus) {
    this.rootView = rootView;
    this.activityPush = activityPush;
    this.layoutOobtransaction = layoutOobtransaction;
    this.mainImage = mainImage;
    this.productname = productname;
    this.pushItemDescription = pushItemDescription;
    this.pushProgress = pushProgress;
    this.title = title;
    this.transStatus = transStatus;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPushBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left unattached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. attachToParent is handled by addView below, which requires
    // parent to be non-null when the flag is true.
    View root = inflater.inflate(R.layout.activity_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPushBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // Cast before the lookups, so a root that is not a RelativeLayout throws ClassCastException
      // rather than naming a missing view.
      RelativeLayout activityPush = (RelativeLayout) rootView;

      // Each failed lookup breaks with id still set to that view. With main_image and title both
      // missing, the exception names main_image, the earlier of the two.
      id = R.id.layout_oobtransaction;
      LinearLayout layoutOobtransaction = ViewBindings.findChildViewById(rootView, id);
      if (layoutOobtransaction == null) {
        break missingId;
      }

      id = R.id.main_image;
      ImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.productname;
      TypeWriterTextView productname = ViewBindings.findChildViewById(rootView, id);
      if (productname == null) {
        break missingId;
      }

      id = R.id.push_item_description;
      CTextView pushItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (pushItemDescription == null) {
        break missingId;
      }

      id = R.id.push_progress;
      ProgressBar pushProgress = ViewBindings.findChildViewById(rootView, id);
      if (pushProgress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.trans_status;
      TextView transStatus = ViewBindings.findChildViewById(rootView, id);
      if (transStatus == null) {
        break missingId;
      }

      return new ActivityPushBinding((RelativeLayout) rootView, activityPush, layoutOobtransaction,
          mainImage, productname, pushItemDescription, pushProgress, title, transStatus);
    }
    // Reached only through a break, so id here is always the id of a view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
