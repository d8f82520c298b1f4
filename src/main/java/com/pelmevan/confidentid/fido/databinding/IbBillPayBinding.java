/*
 * Holds typed references to the bill-pay screen's views so callers reach them without repeated id
 * lookups. Either inflate the ib_bill_pay layout through inflate, or hand an existing root to
 * bind. Both paths end in bind, which looks up eighteen child views by id and, only when all are
 * present, passes them with the LinearLayout root to the private constructor. A missing view stops
 * the lookup at once and raises an exception naming it, so a binding object always has every field
 * set. The references are final, and the class keeps no other state.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ui.CTextView;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class IbBillPayBinding {
  /**
   * Root of the inflated layout; it is kept private and exposed through getRoot, while the child
   * views are public fields.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddBiller;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final ImageButton calButton;

  @NonNull
  public final EditText editBillDate;

  @NonNull
  public final EditText editTextBillAmount;

  @NonNull
  public final EditText editTextBillName;

  @NonNull
  public final ExpandableListView expandableListViewPayees;

  @NonNull
  public final LinearLayout layoutBillList;

  @NonNull
  public final LinearLayout layoutCreateBill;

  @NonNull
  public final Spinner spinnerCycle;

  @NonNull
  public final Button submitBilRQ;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final CTextView textViewBillAmountLabel;

  @NonNull
  public final CTextView textViewBillNameLabel;

  @NonNull
  public final CTextView textViewCycleLabel;

  @NonNull
  public final CTextView textViewStartDateLabel;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewTitle1;

  /**
   * Private, so instances come only from bind, which checks every argument for null before calling
   * it.
   */
  private IbBillPayBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddBiller,
      @NonNull Button btnBack, @NonNull ImageButton calButton, @NonNull EditText editBillDate,
      @NonNull EditText editTextBillAmount, @NonNull EditText editTextBillName,
      @NonNull ExpandableListView expandableListViewPayees, @NonNull LinearLayout layoutBillList,
      @NonNull LinearLayout layoutCreateBill, @NonNull Spinner spinnerCycle,
      @NonNull Button submitBilRQ, @NonNull TabLayout tabs,
      @NonNull CTextView textViewBillAmountLabel, @NonNull CTextView textViewBillNameLabel,
      @NonNull CTextView textViewCycleLabel, @NonNull CTextView textViewStartDateLabel,
      @NonNull TextView textViewTitle, @NonNull TextView textViewTitle1) {
    this.rootView = rootView;
    this.btnAddBiller = btnAddBiller;
    this.btnBack = btnBack;
    this.calButton = calButton;
    this.editBillDate = editBillDate;
    this.editTextBillAmount = editTextBillAmount;
    this.editTextBillName = editTextBillName;
    this.expandableListViewPayees = expandableListViewPayees;
    this.layoutBillList = layoutBillList;
    this.layoutCreateBill = layoutCreateBill;
    this.spinnerCycle = spinnerCycle;
    this.submitBilRQ = submitBilRQ;
    this.tabs = tabs;
    this.textViewBillAmountLabel = textViewBillAmountLabel;
    this.textViewBillNameLabel = textViewBillNameLabel;
    this.textViewCycleLabel = textViewCycleLabel;
    this.textViewStartDateLabel = textViewStartDateLabel;
    this.textViewTitle = textViewTitle;
    this.textViewTitle1 = textViewTitle1;
  }

  /**
   * Returns the root given to bind; when inflate was used, this is the freshly inflated layout,
   * not the parent.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout parameters from the layout
   * file are not resolved against any container.
   */
  @NonNull
  public static IbBillPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IbBillPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can build layout parameters for the root, but
    // attaching is always left false here: with true, inflate would return the parent instead of
    // the new root, and bind needs the root.
    View root = inflater.inflate(R.layout.ib_bill_pay, parent, false);
    // Attaching is done by hand instead; parent must be non-null when attachToParent is true,
    // since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds to a root that must be a LinearLayout containing all eighteen ids; the cast happens only
   * after every lookup succeeds, so a missing view is reported before a wrong root type.
   */
  @NonNull
  public static IbBillPayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step stores the id before the lookup, so after a break the variable names the view
      // that was not found; for example, if btn_add_biller exists but btn_back does not, the block
      // exits at the second check with id set to R.id.btn_back.
      id = R.id.btn_add_biller;
      Button btnAddBiller = ViewBindings.findChildViewById(rootView, id);
      if (btnAddBiller == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.calButton;
      ImageButton calButton = ViewBindings.findChildViewById(rootView, id);
      if (calButton == null) {
        break missingId;
      }

      id = R.id.editBillDate;
      EditText editBillDate = ViewBindings.findChildViewById(rootView, id);
      if (editBillDate == null) {
        break missingId;
      }

      id = R.id.editTextBillAmount;
      EditText editTextBillAmount = ViewBindings.findChildViewById(rootView, id);
      if (editTextBillAmount == null) {
        break missingId;
      }

      id = R.id.editTextBillName;
      EditText editTextBillName = ViewBindings.findChildViewById(rootView, id);
      if (editTextBillName == null) {
        break missingId;
      }

      id = R.id.expandableListViewPayees;
      ExpandableListView expandableListViewPayees = ViewBindings.findChildViewById(rootView, id);
      if (expandableListViewPayees == null) {
        break missingId;
      }

      id = R.id.layout_bill_list;
      LinearLayout layoutBillList = ViewBindings.findChildViewById(rootView, id);
      if (layoutBillList == null) {
        break missingId;
      }

      id = R.id.layout_create_bill;
      LinearLayout layoutCreateBill = ViewBindings.findChildViewById(rootView, id);
      if (layoutCreateBill == null) {
        break missingId;
      }

      id = R.id.spinner_cycle;
      Spinner spinnerCycle = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCycle == null) {
        break missingId;
      }

      id = R.id.submitBilRQ;
      Button submitBilRQ = ViewBindings.findChildViewById(rootView, id);
      if (submitBilRQ == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.textViewBillAmountLabel;
      CTextView textViewBillAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewBillAmountLabel == null) {
        break missingId;
      }

      id = R.id.textViewBillNameLabel;
      CTextView textViewBillNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewBillNameLabel == null) {
        break missingId;
      }

      id = R.id.textViewCycleLabel;
      CTextView textViewCycleLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewCycleLabel == null) {
        break missingId;
      }

      id = R.id.textViewStartDateLabel;
      CTextView textViewStartDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewStartDateLabel == null) {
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

      // Reached only when all eighteen lookups returned non-null, so the constructor never
      // receives a null child.
      return new IbBillPayBinding((LinearLayout) rootView, btnAddBiller, btnBack, calButton,
          editBillDate, editTextBillAmount, editTextBillName, expandableListViewPayees,
          layoutBillList, layoutCreateBill, spinnerCycle, submitBilRQ, tabs, textViewBillAmountLabel,
          textViewBillNameLabel, textViewCycleLabel, textViewStartDateLabel, textViewTitle,
          textViewTitle1);
    }
    // getResourceName turns the numeric id into its full name, of the form package:id/btn_back, so
    // the message tells which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
