/*
 * Collects an amount and an expiry date for a card request and passes them to the hosting activity
 * through OnVcardSubmitListener. onCreateView binds the views and fills in a default expiry.
 * onResume then re-enables submit and sets up the amount field according to the mkt_type setting
 * in default shared preferences. In GEN mode the amount is fixed at 20 and hidden, and
 * onCreateView also pops the back stack. Submitting disables the button until the next onResume,
 * and the calendar button only asks the activity to pick a date.
 */
package com.pelmevan.confidentid.fido;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

public class InBandVCardRequestFragment extends Fragment implements View.OnClickListener {

    public interface OnVcardSubmitListener {
        public void onVcardSubmit(double amt, String seldate);
        public void onVcardCancel();
        public void onEdtDateSelected();
    }

    Button submit;
    EditText edtamt;
    EditText edtexpdate;
    TextView labelAmt;
    ImageButton calbtn;
    /**
     * This is re-read from getActivity() on every click, as well as in onCreateView.
     */
    OnVcardSubmitListener mListener;

    public void clearInputFields(){
        edtamt.setText("");
    }

    /**
     * Reads the marketing_logo setting, falling back to a fixed default when it is unset.
     */
    protected String getMarketingCompany() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return setting.getString("marketing_logo", "dxc");
    }

    /**
     * Falls back to "ALL" when mkt_type is unset. That is not GEN, so the amount field stays
     * visible.
     */
    String getMarketingType() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return setting.getString("mkt_type", "ALL");
    }
    public void hideSoftKeyboard(){
        InputMethodManager inputMethodManager =  (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if(view == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    boolean isGenMktType() {
        String marketingType = getMarketingType();
        // The match ignores case, so "gen" or "Gen" also count.
        return marketingType.equalsIgnoreCase("GEN");
    }

    @Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);

	}
	@Override
	public void onClick(View v) {
		mListener = (OnVcardSubmitListener) getActivity();
		if(v == submit){
			hideSoftKeyboard(v);
			// The amount must be a number and the date non-empty. In GEN mode onResume fills the
			// amount with "20", so only the date can be missing.
			double amt = Double.NaN;
			try {
				amt = Double.parseDouble(edtamt.getText().toString());
			} catch (NumberFormatException e) {
				// left NaN
			}
			if(Double.isNaN(amt) || edtexpdate.getText().toString().isEmpty()){
				new AlertDialog.Builder(getActivity())
				.setTitle("Error")
				.setMessage("Incomplete input data.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
			}else {
                mListener.onVcardSubmit(amt, edtexpdate.getText().toString());
                // After one submit the button is disabled, so a second tap cannot send again;
                // onResume turns it back on.
                submit.setEnabled(false);
            }
		}
		// This is a separate if rather than an else. Submit and the calendar button are different
		// views, so at most one branch runs.
		if(v == calbtn) {
            hideSoftKeyboard(v);
			mListener.onEdtDateSelected();

        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mListener = (OnVcardSubmitListener) getActivity();
		View view = inflater.inflate(R.layout.ib_vcard_request, container, false);

		submit = view.findViewById(R.id.submitRQ);
		submit.setOnClickListener(this);
		edtamt = view.findViewById(R.id.editAmount);
		labelAmt = view.findViewById(R.id.textViewCardAmtLabel);
		edtexpdate = view.findViewById(R.id.editExpDate);
        // Default expiry date: 20 months from now, as MM/YY
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 20);
        // Calendar.MONTH is zero-based, hence the +1. Subtracting 2000 from the year leaves two
        // digits, and %02d pads both numbers: month index 1 prints as "02", and a year offset of 7
        // prints as "07".
        String defaultExpiry = String.format("%02d/%02d", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR) - 2000);
        edtexpdate.setText(defaultExpiry);

		calbtn = view.findViewById(R.id.calButton);
		calbtn.setOnClickListener(this);

        // popBackStack is queued rather than run at once, so this view is still returned and
        // built.
        if (isGenMktType()) {
            // pop this request screen
            getFragmentManager().popBackStack();
        }

		return view;
	}

	@Override
	public void onDetach() {
		hideSoftKeyboard();
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		
		super.onResume();
        // The button is re-enabled each time the fragment resumes, undoing the disable done on
        // submit.
        submit.setEnabled(true);
        // The mode is read again on every resume, so a changed setting applies when the screen
        // comes back. Leaving GEN mode clears the fixed "20".
        if (isGenMktType()) {
            // Generic type: fixed amount, amount field hidden
            edtamt.setText("20");
            edtamt.setVisibility(View.GONE);
            labelAmt.setVisibility(View.GONE);
        } else {
            // Clear the text fields
            edtamt.setText("");
            edtamt.setVisibility(View.VISIBLE);
            labelAmt.setVisibility(View.VISIBLE);
        }
	}

    public void showSoftKeyboard(View view) {
        if(view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * This uses the given view's token, so unlike the overload with no argument it works even when
     * no view has focus.
     */
    public void hideSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
}
