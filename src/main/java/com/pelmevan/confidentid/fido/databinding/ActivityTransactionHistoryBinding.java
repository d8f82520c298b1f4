/*
 * Wraps the activity_transaction_history layout, whose LinearLayout root holds a text view, a
 * progress bar and a RecyclerView list. An inflate overload builds the tree and passes it to bind.
 * bind finds the three children in order and returns the binding only when all are present. A
 * missing child raises NullPointerException naming the first absent id.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityTransactionHistoryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ProgressBar transactionProgress;

  /**
   * Provides the list view. Giving it an adapter and a layout manager is left to callers.
   */
  @NonNull
  public final RecyclerView transhistRv;

  private ActivityTransactionHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textView, @NonNull ProgressBar transactionProgress,
      @NonNull RecyclerView transhistRv) {
    this.rootView = rootView;
    this.textView = textView;
    this.transactionProgress = transactionProgress;
    this.transhistRv = transhistRv;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransactionHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransactionHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent lend layout parameters while bind still gets
    // the layout's own root.
    View root = inflater.inflate(R.layout.activity_transaction_history, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionHistoryBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run textView, transaction_progress, transhist_rv. Each sets id before searching, so
    // when textView is present but transhist_rv is absent, id ends as R.id.transhist_rv and the
    // message names it.
    missingId: {
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.transaction_progress;
      ProgressBar transactionProgress = ViewBindings.findChildViewById(rootView, id);
      if (transactionProgress == null) {
        break missingId;
      }

      id = R.id.transhist_rv;
      RecyclerView transhistRv = ViewBindings.findChildViewById(rootView, id);
      if (transhistRv == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast, otherwise ClassCastException is thrown.
      return new ActivityTransactionHistoryBinding((LinearLayout) rootView, textView,
          transactionProgress, transhistRv);
    }
    // Reached only through a break. The saved id is turned into its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
