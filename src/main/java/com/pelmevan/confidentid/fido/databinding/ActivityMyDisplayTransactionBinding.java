/*
 * Binds the named views of the activity_my_display_transaction layout: a RelativeLayout root
 * holding a title, an image, a CTextView, the timelimit and timeprogressbar views, three buttons
 * and an inner transinfo layout. inflate creates the tree from the layout and delegates to bind,
 * which resolves each id in a fixed order. It stops at the first one not found and throws
 * NullPointerException with its resource name. The private constructor is reached only from bind
 * after every lookup succeeds, so each public field is non-null. The root is kept private and
 * exposed through getRoot().
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ui.CTextView;

public final class ActivityMyDisplayTransactionBinding {
  /**
   * The same object passed to bind, cast to RelativeLayout. Unlike the other fields, it has no id
   * lookup.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView confirmTransactionTitle;

  @NonNull
  public final ImageView imageViewTransaction;

  @NonNull
  public final CTextView textViewTransaction;

  @NonNull
  public final TextView timelimit;

  @NonNull
  public final ProgressBar timeprogressbar;

  @NonNull
  public final Button transactionCancel;

  @NonNull
  public final Button transactionFraud;

  @NonNull
  public final Button transactionOk;

  /**
   * Found by its own id lookup, while rootView comes only from a cast.
   */
  @NonNull
  public final RelativeLayout transinfo;

  private ActivityMyDisplayTransactionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView confirmTransactionTitle, @NonNull ImageView imageViewTransaction,
      @NonNull CTextView textViewTransaction, @NonNull TextView timelimit,
      @NonNull ProgressBar timeprogressbar, @NonNull Button transactionCancel,
      @NonNull Button transactionFraud, @NonNull Button transactionOk,
      @NonNull RelativeLayout transinfo) {
    this.rootView = rootView;
    this.confirmTransactionTitle = confirmTransactionTitle;
    this.imageViewTransaction = imageViewTransaction;
    this.textViewTransaction = textViewTransaction;
    this.timelimit = timelimit;
    this.timeprogressbar = timeprogressbar;
    this.transactionCancel = transactionCancel;
    this.transactionFraud = transactionFraud;
    this.transactionOk = transactionOk;
    this.transinfo = transinfo;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyDisplayTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree without a parent, so no layout params come from a container and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyDisplayTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater. The parent only supplies layout params, and
    // the explicit addView below does the attaching, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_my_display_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyDisplayTransactionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // Lookups run in this order, and id still holds the first missing view when the block is
      // left. For example, with transaction_fraud and transinfo both absent, the message names
      // transaction_fraud.
      id = R.id.confirm_transaction_title;
      TextView confirmTransactionTitle = ViewBindings.findChildViewById(rootView, id);
      if (confirmTransactionTitle == null) {
        break missingId;
      }

      id = R.id.imageView_transaction;
      ImageView imageViewTransaction = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTransaction == null) {
        break missingId;
      }

      id = R.id.textView_transaction;
      CTextView textViewTransaction = ViewBindings.findChildViewById(rootView, id);
      if (textViewTransaction == null) {
        break missingId;
      }

      id = R.id.timelimit;
      TextView timelimit = ViewBindings.findChildViewById(rootView, id);
      if (timelimit == null) {
        break missingId;
      }

      id = R.id.timeprogressbar;
      ProgressBar timeprogressbar = ViewBindings.findChildViewById(rootView, id);
      if (timeprogressbar == null) {
        break missingId;
      }

      id = R.id.transaction_cancel;
      Button transactionCancel = ViewBindings.findChildViewById(rootView, id);
      if (transactionCancel == null) {
        break missingId;
      }

      id = R.id.transaction_fraud;
      Button transactionFraud = ViewBindings.findChildViewById(rootView, id);
      if (transactionFraud == null) {
        break missingId;
      }

      id = R.id.transaction_ok;
      Button transactionOk = ViewBindings.findChildViewById(rootView, id);
      if (transactionOk == null) {
        break missingId;
      }

      id = R.id.transinfo;
      RelativeLayout transinfo = ViewBindings.findChildViewById(rootView, id);
      if (transinfo == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a RelativeLayout throws ClassCastException
      // only after all nine lookups have succeeded.
      return new ActivityMyDisplayTransactionBinding((RelativeLayout) rootView,
          confirmTransactionTitle, imageViewTransaction, textViewTransaction, timelimit,
          timeprogressbar, transactionCancel, transactionFraud, transactionOk, transinfo);
    }
    // The int id becomes its full resource name, such as com.pelmevan.confidentid.fido:id/timelimit, so
    // the message points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
