/*
 * Shows a money-transfer form and an add-payee form inside one view, and swaps which one is
 * visible. Validated input goes to the hosting activity through OnTFMSubmitListener. onCreateView
 * must run first: it finds the views, casts the host to both the listener and
 * InBandTransferMoneyActivity, and binds the payee spinner to the activity's payee list, which the
 * adapter's row lookups also read. Submitting either form only calls the listener. When the
 * activity finishes the work, it calls onFinishTransferMoney or onFinishCreatePayee, which clear
 * the fields and return to the transfer panel.
 */
package com.pelmevan.confidentid.fido;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class InBandTranferMoneyRequestFragment extends Fragment implements View.OnClickListener {

	/**
	 * These are the callbacks the host activity must implement. onCreateView casts getActivity()
	 * to this type, so a host that lacks it fails there with a ClassCastException.
	 */
	public interface OnTFMSubmitListener
	{
		public void onTranferMoneySubmit(double amt, String sPayto);
		public void onBeginCreateNewPayee(String name, String rt, String acct);
        public void OnBeginGetPayeeNames();

    }

    /**
     * Rows are read from mActivity.getIbPayees() by position, not from the list passed to the
     * constructor. onCreateView passes the same list (mActivity.ibPayees), which keeps the
     * adapter's count and these lookups in step.
     */
    public class PayeeAdapter extends ArrayAdapter<Payee> {

        /**
         * The adapter inflates its row layouts with this context, which is set once from the
         * constructor argument.
         */
        Context ctx = null;

        public PayeeAdapter(Context context, int resource, List<Payee> payees) {
            super(context, resource,payees);
            ctx = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only its three texts and its background are
            // rewritten; otherwise a new row is inflated. This means convertView must come from
            // the same ib_payee_dropdown layout, because the three text views are looked up in it.
            LinearLayout list = (LinearLayout) convertView;
            if ( list==null ) {
                LayoutInflater inflater = LayoutInflater.from(ctx);

                list = (LinearLayout) inflater.inflate(R.layout.ib_payee_dropdown, parent, false);
            }
            TextView nametxt = list.findViewById(R.id.textPayeeName);
            TextView textrt = list.findViewById(R.id.textPayeeRT);
            TextView textact = list.findViewById(R.id.textPayeeAcct);

            Payee payee = mActivity.getIbPayees().get(position);
            nametxt.setText(payee.getName());
            textrt.setText(payee.getRT());
            textact.setText(payee.getAccount());
            // Row shading alternates by position: rows 0 and 2 are white, and rows 1 and 3 are
            // light gray.
            if((position%2)==0)
                list.setBackgroundColor(getResources().getColor(R.color.white));
            else
                list.setBackgroundColor(getResources().getColor(R.color.dxc_lightgray));

            return list;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This does the same row binding as the drop-down, without the alternating background,
            // for the closed spinner.
            LinearLayout list = (LinearLayout) convertView;
            if ( list==null ) {
                LayoutInflater inflater = LayoutInflater.from(ctx);

                list = (LinearLayout) inflater.inflate(R.layout.ib_payee_dropdown, parent, false);
            }
            TextView nametxt = list.findViewById(R.id.textPayeeName);
            TextView textrt = list.findViewById(R.id.textPayeeRT);
            TextView textact = list.findViewById(R.id.textPayeeAcct);

            Payee payee = mActivity.getIbPayees().get(position);
            nametxt.setText(payee.getName());
            textrt.setText(payee.getRT());
            textact.setText(payee.getAccount());
            return list;
        }
    }

	List<Payee> payeeListWithSel = new ArrayList<>();
	Spinner payees;
	Button submit;
	EditText edtamt;
	EditText edtpayee;
	OnTFMSubmitListener mListener;
	/**
	 * onCreateView sets this by casting the host. PayeeAdapter reads its payee rows through it, so
	 * it must be set before the spinner draws.
	 */
	InBandTransferMoneyActivity mActivity;
	PayeeAdapter dataAdapter;
	LinearLayout layoutXferMoney;
	LinearLayout layoutCreatePayee;
    private TabLayout tabLayout;
    private EditText edtnewPayeeName;
    private EditText edtnewPayeeRT;
    private EditText edtnewPayeeAct;
	
	public InBandTranferMoneyRequestFragment() {
		// Required empty public constructor
	}

    /**
     * Empties the three add-payee fields; onFinishCreatePayee calls it after a payee has been
     * added.
     */
    public void ClearAddPayee(){
        edtnewPayeeAct.setText(null);
        edtnewPayeeName.setText(null);
        edtnewPayeeRT.setText(null);
    }

    public void ClearXferMoney(){
        edtamt.setText(null);
    }

    /**
     * Opens the payee drop-down as if the spinner had been tapped.
     */
    public void OnSelectPayee(){
        payees.performClick();
    }

	/**
	 * A null title or desc leaves that text view showing whatever the layout defines.
	 */
	public void ShowResultDialog(String title, String desc) {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog.
		// Pass null as the parent view because it's going in the dialog layout.
		View layDialog = inflater.inflate(R.layout.ib_result_fragment, null);

		// Set the title only when one is given
		if(title != null) {
			TextView txtResultTitle = layDialog.findViewById(R.id.result_title);
			txtResultTitle.setText(title);
		}

		if(desc != null) {
			TextView txtDesc = layDialog.findViewById(R.id.result_desc);
			txtDesc.setText(desc);
		}

		// show dialog
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		// Add the buttons
		dlg.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button - done
					}
				});

		dlg.setView(layDialog);
        // With this set, only the OK button closes the dialog; back and taps outside it do
        // nothing.
        dlg.setCancelable(false);
		dlg.create().show();
	}

    /**
     * Hides the keyboard for whichever view has focus in the activity. With no focused view there
     * is no window token to pass, so it returns without doing anything.
     */
    public void hideSoftKeyboard(){
        InputMethodManager inputMethodManager =  (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if(view == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Wires the add-payee panel. The back button returns to the transfer panel, and the add button
     * checks the input before calling the listener. The three edit fields are stored here so that
     * ClearAddPayee can reach them later.
     */
    void initCreatePayeeTab(View view) {
        // back to transfer money tab
        Button back = view.findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showXferMoney();
            }
        });
        edtnewPayeeName = view.findViewById(R.id.editPayeeName);
        edtnewPayeeRT = view.findViewById(R.id.editRTNo);
        edtnewPayeeAct = view.findViewById(R.id.editAcct);
        // Add Payee
        Button addpayee = view.findViewById(R.id.submitPayee);
        addpayee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so any non-empty routing or account text is passed on
                // unchanged.
                if(edtnewPayeeName.getText().toString().isEmpty()
                        || edtnewPayeeRT.getText().toString().isEmpty()
                        || edtnewPayeeAct.getText().toString().isEmpty()){
                    hideSoftKeyboard(v);
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Incomplete input data.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }else {
                    // The panel stays open at this point; the activity calls onFinishCreatePayee
                    // once the payee has been added.
                    mListener.onBeginCreateNewPayee(edtnewPayeeName.getText().toString(),
                            edtnewPayeeRT.getText().toString(),
                            edtnewPayeeAct.getText().toString());
                    hideSoftKeyboard(v);
                }
            }
        });
    }

    @Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);

	}
	@Override
	public void onClick(View v) {
		if(v == submit){
			// An empty or unreadable amount, or no payee, is rejected; for example "12.5" becomes
			// 12.5 and "." is refused.
			double amt = Double.NaN;
			try {
				amt = Double.parseDouble(edtamt.getText().toString());
			} catch (NumberFormatException e) {
				// left NaN
			}
			// getSelectedItem returns null when the spinner has no rows, for example when the
			// payee list is empty.
			if(Double.isNaN(amt) || payees.getSelectedItem() == null){
				new AlertDialog.Builder(getActivity())
				.setTitle("Error")
				.setMessage("Incomplete input data.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
			}else {
                // The payee is passed as the text of the selected item's toString.
                mListener.onTranferMoneySubmit(amt, payees.getSelectedItem().toString());
                hideSoftKeyboard(v);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Both this cast and the one to InBandTransferMoneyActivity below tie the fragment to that
		// activity.
		mListener = (OnTFMSubmitListener) getActivity();
		View view = inflater.inflate(R.layout.ib_tranfer_money_request, container, false);
		
		// showSoftKeyboard asks for focus on the root view, and shows the keyboard only if the
		// view takes it.
		showSoftKeyboard(view);
        layoutXferMoney = view.findViewById(R.id.layout_xfer_money);
        layoutCreatePayee = view.findViewById(R.id.layout_create_payee);

        // switch to the add payee panel
        final Button addPayee = view.findViewById(R.id.btn_add_payee);
        addPayee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPayee();
            }
        });

		submit = view.findViewById(R.id.submitRQ);
		submit.setOnClickListener(this);
		edtamt = view.findViewById(R.id.editAmount);
		// Spinner Drop down elements
		final Spinner spfr = view.findViewById(R.id.spinnerFrom);
		final String[] from_accounts = getResources().getStringArray(R.array.array_from_accounts);
		// The from-account spinner uses a fixed string array. This inline adapter binds each row
		// by its index into from_accounts and shades drop-down rows alternately, as PayeeAdapter
		// does.
		ArrayAdapter<String> dataAdapterfr = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_text, from_accounts){
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
	          View view = convertView;
	          if (view == null) {
	              LayoutInflater inflater =
	                      getActivity().getLayoutInflater();

	              view = inflater.inflate(R.layout.spinner_dropdown_item_sh, null);

	          }

	          TextView tv = view.findViewById(R.id.TextView01);
	          tv.setText(from_accounts[position]);
	          if((position%2)==0)
	              tv.setBackgroundColor(getResources().getColor(R.color.white));
	          else
	              tv.setBackgroundColor(getResources().getColor(R.color.dxc_lightgray));

              return view;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
		          if (view == null) {
		              LayoutInflater inflater =
		                      getActivity().getLayoutInflater();

		              view = inflater.inflate(R.layout.spinner_text, null);

		          }
		          // update the item view
		          TextView tv = view.findViewById(R.id.TextView01);
		          tv.setText(from_accounts[position]);
		          return view;
			}
		};
		
		spfr.setAdapter(dataAdapterfr);
		spfr.setSelection(0);
		payees = view.findViewById(R.id.spinner1);
		payees.setPrompt("Select Payee");
		payees.setClickable(true);
		// This must come before the adapter is created, because PayeeAdapter reads its rows
		// through mActivity.
		mActivity = (InBandTransferMoneyActivity)getActivity();
		// Payee adapter backed by the activity's payee list
		dataAdapter = new PayeeAdapter(getActivity(), android.R.layout.simple_spinner_item, mActivity.ibPayees);
		// Apply the adapter to the spinner
		payees.setAdapter(dataAdapter);
		// Selects the last payee when there are any. showXferMoney below then moves the selection
		// to position 0, and that is the row the user sees first.
		if(dataAdapter.getCount()>0){
			payees.setSelection(dataAdapter.getCount()-1);
		}
		
		ClearXferMoney();

        // Update AC name list
        if(InBandTransferMoneyActivity.needPayeeReload)
		    mListener.OnBeginGetPayeeNames();

        initCreatePayeeTab(view);
        // showXferMoney uses payees, dataAdapter and both layouts, which are all assigned above,
        // so this call stays last.
        showXferMoney();

        return view;
	}

	@Override
	public void onDetach() {
		hideSoftKeyboard();
		super.onDetach();
	}
	/**
	 * The activity calls this after inserting a payee at index 0 of its list. showXferMoney then
	 * re-attaches the adapter and selects position 0, so the new payee shows as selected.
	 */
	public void onFinishCreatePayee() {
        ClearAddPayee();
        showXferMoney(); // back to transfer money tab
    }
	/**
	 * The activity calls this once a transfer completes. It clears only the amount; showXferMoney
	 * resets the payee selection to position 0.
	 */
	public void onFinishTransferMoney() {
	    ClearXferMoney();
        showXferMoney(); // back to transfer money tab
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

    /**
     * Only one of the two panels is visible at a time; showXferMoney swaps them back.
     */
    void showAddPayee(){
        layoutXferMoney.setVisibility(View.GONE);
        layoutCreatePayee.setVisibility(View.VISIBLE);
    }
    public void showSoftKeyboard(View view) {
        if(view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Re-attaching the adapter makes the spinner rebuild its rows from the current list, which may
     * have grown. setSelection(0, false) then picks the first payee without animation.
     */
    void showXferMoney(){
        payees.setAdapter(dataAdapter);
        payees.setSelection(0,false);
        layoutXferMoney.setVisibility(View.VISIBLE);
        layoutCreatePayee.setVisibility(View.GONE);
    }

    /**
     * Unlike the overload with no argument, this uses the given view's window token, so it works
     * even when nothing has focus.
     */
    public void hideSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
}
