/*
 * Gives typed access to the views of the ib_tranfer_money_request layout so callers do not look
 * each one up by ID. Control runs from inflate to LayoutInflater, then to an optional addView,
 * then to bind; bind can also be called on a view that was inflated elsewhere. bind either returns
 * an instance with every field set or throws, so a caller never gets a partly filled binding. The
 * object holds only final references into one view tree and has no other state.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ui.CTextView;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Each field points into the tree rooted at rootView, so one instance belongs to one inflated
 * layout and must be rebuilt with bind after a fresh inflation.
 */
public final class IbTranferMoneyRequestBinding {
  /**
   * This is the same view that was passed to bind, cast to LinearLayout; it is kept private and
   * exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddPayee;

  @NonNull
  public final Button btnBack;

  /**
   * Unlike btnBack, this back control is a CTextView and not a Button, so code that handles both
   * back controls alike must not cast it to Button.
   */
  @NonNull
  public final CTextView btnBack1;

  @NonNull
  public final EditText editAcct;

  @NonNull
  public final EditText editAmount;

  @NonNull
  public final EditText editPayeeName;

  @NonNull
  public final EditText editRTNo;

  /**
   * The payee-creation section (layoutCreatePayee) and the transfer section (layoutXferMoney) are
   * separate containers, both found under rootView, so one can be shown or hidden on its own.
   */
  @NonNull
  public final LinearLayout layoutCreatePayee;

  @NonNull
  public final LinearLayout layoutXferMoney;

  @NonNull
  public final Spinner spinner1;

  @NonNull
  public final Spinner spinnerFrom;

  @NonNull
  public final Button submitPayee;

  @NonNull
  public final Button submitRQ;

  @NonNull
  public final CTextView textViewNewPayeeAcctLabel;

  @NonNull
  public final TextView textViewNewPayeeNameLabel;

  @NonNull
  public final CTextView textViewNewPayeeRTLabel;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewTitle1;

  @NonNull
  public final CTextView textViewTransferMoneyAmount;

  @NonNull
  public final CTextView textViewTransferMoneyFrom;

  @NonNull
  public final CTextView textViewTransferMoneyTo;

  /**
   * The tab bar is the last view bind checks, so it is reported as missing only when every earlier
   * view was found.
   */
  @NonNull
  public final TabLayout xferTabs;

  /**
   * The constructor is private and only bind calls it, after every lookup has returned a non-null
   * view, which is what makes the NonNull promises on the fields hold.
   */
  private IbTranferMoneyRequestBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddPayee,
      @NonNull Button btnBack, @NonNull CTextView btnBack1, @NonNull EditText editAcct,
      @NonNull EditText editAmount, @NonNull EditText editPayeeName, @NonNull EditText editRTNo,
      @NonNull LinearLayout layoutCreatePayee, @NonNull LinearLayout layoutXferMoney,
      @NonNull Spinner spinner1, @NonNull Spinner spinnerFrom, @NonNull Button submitPayee,
      @NonNull Button submitRQ, @NonNull CTextView textViewNewPayeeAcctLabel,
      @NonNull TextView textViewNewPayeeNameLabel, @NonNull CTextView textViewNewPayeeRTLabel,
      @NonNull TextView textViewTitle, @NonNull TextView textViewTitle1,
      @NonNull CTextView textViewTransferMoneyAmount, @NonNull CTextView textViewTransferMoneyFrom,
      @NonNull CTextView textViewTransferMoneyTo, @NonNull TabLayout xferTabs) {
    this.rootView = rootView;
    this.btnAddPayee = btnAddPayee;
    this.btnBack = btnBack;
    this.btnBack1 = btnBack1;
    this.editAcct = editAcct;
    this.editAmount = editAmount;
    this.editPayeeName = editPayeeName;
    this.editRTNo = editRTNo;
    this.layoutCreatePayee = layoutCreatePayee;
    this.layoutXferMoney = layoutXferMoney;
    this.spinner1 = spinner1;
    this.spinnerFrom = spinnerFrom;
    this.submitPayee = submitPayee;
    this.submitRQ = submitRQ;
    this.textViewNewPayeeAcctLabel = textViewNewPayeeAcctLabel;
    this.textViewNewPayeeNameLabel = textViewNewPayeeNameLabel;
    this.textViewNewPayeeRTLabel = textViewNewPayeeRTLabel;
    this.textViewTitle = textViewTitle;
    this.textViewTitle1 = textViewTitle1;
    this.textViewTransferMoneyAmount = textViewTransferMoneyAmount;
    this.textViewTransferMoneyFrom = textViewTransferMoneyFrom;
    this.textViewTransferMoneyTo = textViewTransferMoneyTo;
    this.xferTabs = xferTabs;
  }

  /**
   * Returns the top-level view, which is what a host must attach or display; the child fields are
   * only meaningful while this tree is in use.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IbTranferMoneyRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build layout params from, so the layout_
    // attributes on the root element of the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbTranferMoneyRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params of the parent's type, but
    // attachment is always false here and is done by the addView below instead.
    View root = inflater.inflate(R.layout.ib_tranfer_money_request, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    // Binding runs after the view was added, so if bind throws, the root has already been added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static IbTranferMoneyRequestBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // Any break jumps past this block with id still holding the ID that failed; reaching the
    // return at the end means every lookup succeeded.
    missingId: {
      // id is set before each lookup so that a break reports this view; for example, if both
      // btn_back and submitRQ are absent, the checks stop at btn_back and only that name appears
      // in the message.
      id = R.id.btn_add_payee;
      Button btnAddPayee = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPayee == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_back1;
      CTextView btnBack1 = ViewBindings.findChildViewById(rootView, id);
      if (btnBack1 == null) {
        break missingId;
      }

      id = R.id.editAcct;
      EditText editAcct = ViewBindings.findChildViewById(rootView, id);
      if (editAcct == null) {
        break missingId;
      }

      id = R.id.editAmount;
      EditText editAmount = ViewBindings.findChildViewById(rootView, id);
      if (editAmount == null) {
        break missingId;
      }

      id = R.id.editPayeeName;
      EditText editPayeeName = ViewBindings.findChildViewById(rootView, id);
      if (editPayeeName == null) {
        break missingId;
      }

      id = R.id.editRTNo;
      EditText editRTNo = ViewBindings.findChildViewById(rootView, id);
      if (editRTNo == null) {
        break missingId;
      }

      id = R.id.layout_create_payee;
      LinearLayout layoutCreatePayee = ViewBindings.findChildViewById(rootView, id);
      if (layoutCreatePayee == null) {
        break missingId;
      }

      id = R.id.layout_xfer_money;
      LinearLayout layoutXferMoney = ViewBindings.findChildViewById(rootView, id);
      if (layoutXferMoney == null) {
        break missingId;
      }

      id = R.id.spinner1;
      Spinner spinner1 = ViewBindings.findChildViewById(rootView, id);
      if (spinner1 == null) {
        break missingId;
      }

      id = R.id.spinnerFrom;
      Spinner spinnerFrom = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFrom == null) {
        break missingId;
      }

      id = R.id.submitPayee;
      Button submitPayee = ViewBindings.findChildViewById(rootView, id);
      if (submitPayee == null) {
        break missingId;
      }

      id = R.id.submitRQ;
      Button submitRQ = ViewBindings.findChildViewById(rootView, id);
      if (submitRQ == null) {
        break missingId;
      }

      id = R.id.textViewNewPayeeAcctLabel;
      CTextView textViewNewPayeeAcctLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewNewPayeeAcctLabel == null) {
        break missingId;
      }

      id = R.id.textViewNewPayeeNameLabel;
      TextView textViewNewPayeeNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewNewPayeeNameLabel == null) {
        break missingId;
      }

      id = R.id.textViewNewPayeeRTLabel;
      CTextView textViewNewPayeeRTLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewNewPayeeRTLabel == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textView_title1;
      TextView textViewTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle1 == null) {
        break missingId;
      }

      id = R.id.textViewTransferMoneyAmount;
      CTextView textViewTransferMoneyAmount = ViewBindings.findChildViewById(rootView, id);
      if (textViewTransferMoneyAmount == null) {
        break missingId;
      }

      id = R.id.textViewTransferMoneyFrom;
      CTextView textViewTransferMoneyFrom = ViewBindings.findChildViewById(rootView, id);
      if (textViewTransferMoneyFrom == null) {
        break missingId;
      }

      id = R.id.textViewTransferMoneyTo;
      CTextView textViewTransferMoneyTo = ViewBindings.findChildViewById(rootView, id);
      if (textViewTransferMoneyTo == null) {
        break missingId;
      }

      id = R.id.xfer_tabs;
      TabLayout xferTabs = ViewBindings.findChildViewById(rootView, id);
      if (xferTabs == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, otherwise a ClassCastException is thrown;
      // this is checked only after all child lookups have passed.
      return new IbTranferMoneyRequestBinding((LinearLayout) rootView, btnAddPayee, btnBack,
          btnBack1, editAcct, editAmount, editPayeeName, editRTNo, layoutCreatePayee,
          layoutXferMoney, spinner1, spinnerFrom, submitPayee, submitRQ, textViewNewPayeeAcctLabel,
          textViewNewPayeeNameLabel, textViewNewPayeeRTLabel, textViewTitle, textViewTitle1,
          textViewTransferMoneyAmount, textViewTransferMoneyFrom, textViewTransferMoneyTo,
          xferTabs);
    }
    // getResourceName returns the full package:type/entry form, so the message reads like
    // package:id/btn_back rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked exception, so a layout that lacks a required view fails at bind time
    // unless the caller catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
