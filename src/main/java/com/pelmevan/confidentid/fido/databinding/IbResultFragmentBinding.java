/*
 * Binds the result screen's views: title and description TextViews, an sstxt TextView and a
 * checkmark ImageView under a LinearLayout root. inflate builds ib_result_fragment and always
 * finishes through bind. bind checks the four ids in order, constructs the binding only when all
 * exist, and otherwise throws naming the first one missing. The binding keeps only final
 * references and does no work beyond these lookups.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class IbResultFragmentBinding {
  /**
   * Root stays private; callers reach it through getRoot, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView resultDesc;

  @NonNull
  public final TextView resultTitle;

  @NonNull
  public final TextView sstxt;

  @NonNull
  public final ImageView xferCompleteCheckmark;

  private IbResultFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView resultDesc,
      @NonNull TextView resultTitle, @NonNull TextView sstxt,
      @NonNull ImageView xferCompleteCheckmark) {
    this.rootView = rootView;
    this.resultDesc = resultDesc;
    this.resultTitle = resultTitle;
    this.sstxt = sstxt;
    this.xferCompleteCheckmark = xferCompleteCheckmark;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IbResultFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbResultFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false keeps the returned view as the inflated root rather than
    // the parent, while still letting parent shape its layout parameters.
    View root = inflater.inflate(R.layout.ib_result_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IbResultFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first, so a missing result_desc is reported even if later ids are missing too.
      id = R.id.result_desc;
      TextView resultDesc = ViewBindings.findChildViewById(rootView, id);
      if (resultDesc == null) {
        break missingId;
      }

      id = R.id.result_title;
      TextView resultTitle = ViewBindings.findChildViewById(rootView, id);
      if (resultTitle == null) {
        break missingId;
      }

      id = R.id.sstxt;
      TextView sstxt = ViewBindings.findChildViewById(rootView, id);
      if (sstxt == null) {
        break missingId;
      }

      id = R.id.xfer_complete_checkmark;
      ImageView xferCompleteCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (xferCompleteCheckmark == null) {
        break missingId;
      }

      return new IbResultFragmentBinding((LinearLayout) rootView, resultDesc, resultTitle, sstxt,
          xferCompleteCheckmark);
    }
    // getResourceName maps the stored id to its full resource name, which is concatenated into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
