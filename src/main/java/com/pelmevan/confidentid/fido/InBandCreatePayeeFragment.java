/*
 * Collects a payee name, RT number and account number, and passes them to the host activity
 * through OnCreatePayeeListener once all three are filled in. Empty input shows an error dialog
 * instead. Cancel hands control back by calling switchtoRequest on the host, which therefore must
 * be an InBandTransferMoneyActivity. Two hideSoftKeyboard overloads close the on-screen keyboard:
 * one uses a given view's window, the other the currently focused view, which onDetach relies on.
 */
package com.pelmevan.confidentid.fido;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class InBandCreatePayeeFragment extends Fragment {

    public interface OnCreatePayeeListener {

        public void onBeginCreateNewPayee(String accountname, String rtnumber, String accountnumber);
    }

    EditText edtpayee;
    EditText edtRT;
    EditText edtAct;
    OnCreatePayeeListener mListener;

    /**
     * Hides the keyboard attached to the window of the given view, here the button that was
     * tapped.
     */
    public void hideSoftKeyboard(View view){
        InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The listener is bound when the view is created rather than in onAttach; a host that does
        // not implement OnCreatePayeeListener throws ClassCastException here.
        mListener = (OnCreatePayeeListener)getActivity();
        View rootView = inflater.inflate(R.layout.ib_create_payee_request, container, false);
        edtpayee = rootView.findViewById(R.id.editPayeeName);
        edtRT = rootView.findViewById(R.id.editRTNo);
        edtAct  = rootView.findViewById(R.id.editAcct);

        Button submitRequest = rootView.findViewById(R.id.submitPayee);
        submitRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean error = false;
                // A single empty field among the three blocks submission.
                if (edtpayee.getText().toString().isEmpty() || edtRT.getText().toString().isEmpty() ||
                        edtAct.getText().toString().isEmpty()) {
                    error = true;
                }
                if (error) {
                    hideSoftKeyboard(v);
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Incomplete input data.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                } else {
                    // The listener is called before the keyboard is hidden.
                    mListener.onBeginCreateNewPayee(edtpayee.getText().toString(), edtRT.getText().toString(), edtAct.getText().toString());
                    hideSoftKeyboard(v);
                }

            }
        });

        Button cancelRequest = rootView.findViewById(R.id.cancelPayee);
        cancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(v);
                // The cast requires the host to be InBandTransferMoneyActivity; switchtoRequest
                // moves the host away from this form.
                InBandTransferMoneyActivity am = (InBandTransferMoneyActivity)getActivity();
                am.switchtoRequest();
            }
        });

        return rootView;
     }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDetach() {
        hideSoftKeyboard();
        super.onDetach();
    }

    /**
     * Returns early when no view has focus, since there is then no window token to close the
     * keyboard with.
     */
    public void hideSoftKeyboard(){
        InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View current = getActivity().getCurrentFocus();
        if(current==null)return;
        imm.hideSoftInputFromWindow(current.getWindowToken(), 0);
    }

}
