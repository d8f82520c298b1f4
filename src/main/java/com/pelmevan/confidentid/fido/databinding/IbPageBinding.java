/*
 * Binds the page shell: a RelativeLayout root with a FrameLayout holder and a ProgressBar. inflate
 * builds ib_page and always ends in bind. bind requires both children and otherwise throws, naming
 * the first one missing; frag_holder is checked before transaction_progress.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class IbPageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout fragHolder;

  @NonNull
  public final ProgressBar transactionProgress;

  private IbPageBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout fragHolder,
      @NonNull ProgressBar transactionProgress) {
    this.rootView = rootView;
    this.fragHolder = fragHolder;
    this.transactionProgress = transactionProgress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IbPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached so the RelativeLayout itself is returned; attachToParent then adds it to
    // parent, which must be non-null in that case.
    View root = inflater.inflate(R.layout.ib_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IbPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.frag_holder;
      FrameLayout fragHolder = ViewBindings.findChildViewById(rootView, id);
      if (fragHolder == null) {
        break missingId;
      }

      id = R.id.transaction_progress;
      ProgressBar transactionProgress = ViewBindings.findChildViewById(rootView, id);
      if (transactionProgress == null) {
        break missingId;
      }

      // Only reached with both views found; the RelativeLayout cast throws ClassCastException if
      // the root has another type.
      return new IbPageBinding((RelativeLayout) rootView, fragHolder, transactionProgress);
    }
    // For example, if frag_holder is present but transaction_progress is not, id still holds
    // R.id.transaction_progress here, and its full name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
