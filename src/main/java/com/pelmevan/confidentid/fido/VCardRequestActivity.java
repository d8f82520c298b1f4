/*
 * Lets the user request a virtual card and starts a transaction authentication for it. onCreate
 * either adds the request fragment, or, when the intent carries BONUS-CARD, submits straight away
 * for an amount of 100 with an expiry 20 months ahead. onVcardSubmit packs the amount and date
 * into JSON, marks the virtual-card button as pressed and calls attemptAuthentication.
 * attemptAuthentication starts the inherited CreateTransactionAuthRequestTask with auth type
 * AUTH_VCARD, that JSON as transaction data and a readable description.
 */
package com.pelmevan.confidentid.fido;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * V Activity class that performs Virtual Card
 * display and Authentication Request status icon display
 *
 */

public class VCardRequestActivity extends TransactionActivity implements InBandVCardRequestFragment.OnVcardSubmitListener {

    Fragment rqFragment;

    void attemptAuthentication(String info_2fa, String description) {

        String authType;
        String trans_data;
        String trans_description;

        // if an async task is already running, just quit ...
        if (isAnAsyncTaskRunning()) {
            // Ensures only one authentication task runs at a time; a second submission while one
            // is active is ignored.
            return;
        }

        // regardless of the authentication type, it should be what the user selected
        if (mButtonPressed == ButtonPressed.VirtualCard) {
            authType = "AUTH_VCARD";
            trans_data = info_2fa;
            trans_description = description;
        }
        else {
            authType = null;
            trans_data = null;
            trans_description = null;
        }

        showProgress(true);
        // The transaction description, auth type and JSON data are passed as the last three
        // arguments, with the two leading ones null.
        mCreateTransactionAuthRequestTask = new CreateTransactionAuthRequestTask(null, null, true, trans_description, authType, trans_data);

        // indicate we are authenticating ...
        mAuthenticationInProgress = true;

        // execute the task ...
        mCreateTransactionAuthRequestTask.execute((Void) null);
    }

    public void hideSoftKeyboard() {

        View view = getCurrentFocus();

        // With no focused view there is no window token to close the keyboard for, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ib_page);

        // action bar
        Drawable drawable = getResources().getDrawable(R.drawable.silver_top);
        getSupportActionBar().setBackgroundDrawable(drawable);
        getSupportActionBar().setTitle(R.string.display_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressView = findViewById(R.id.transaction_progress);

        // bonus card
        Bundle extras = getIntent().getExtras();
        
        if ((extras != null) && (extras.getBoolean("BONUS-CARD"))) {

            // Add 20 months.
            Calendar c = Calendar.getInstance();
            // Adding to MONTH rolls the year over as needed.
            c.add(Calendar.MONTH, 20);

            // Calendar.MONTH is zero-based, hence the +1. Subtracting 2000 gives a two-digit year
            // for years 2000 to 2099, so the result is an MM/YY string.
            int month = c.get(Calendar.MONTH)+1;
            int year = c.get(Calendar.YEAR)-2000;

            String dt = String.format("%02d/%02d",month, year);

            onVcardSubmit(100, dt);

        } else {
            rqFragment = new InBandVCardRequestFragment();
            // Used only when no bonus card is requested; the fragment reports back through
            // onVcardSubmit or onVcardCancel.
            getFragmentManager().beginTransaction().add(R.id.frag_holder, rqFragment, "vCardRequest").commit();
        }
    }

    // set the result of this activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // cancel window
    @Override
    public void onVcardCancel() {
        finish();
    }

    @Override
    public void onVcardSubmit(double amount, String date) {

        hideSoftKeyboard();

        try {

            JSONObject jo = new JSONObject();

            jo.put("Amount", amount);
            jo.put("Date", date);

            // Must be set before attemptAuthentication, which chooses the auth type from
            // mButtonPressed.
            mButtonPressed = ButtonPressed.VirtualCard;

            // Formats the amount with two decimals, for example 100 becomes "Virtual Card of
            // $100.00".
            String description = String.format("Virtual Card of $%.02f", amount);

            attemptAuthentication(jo.toString(), description);

        } catch (JSONException e) {
            // A JSON failure is only printed, and no authentication is started.
            e.printStackTrace();
        }
    }

    @Override
    public void onEdtDateSelected() {
    }
}
