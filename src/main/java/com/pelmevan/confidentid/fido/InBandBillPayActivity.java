/*
 * Lets the user add a bill payee, with the request authorised in-band before the list changes.
 * onCreate seeds two sample billers and attaches InBandBillPayFragment under the tag "bpRequest".
 * When the fragment submits, OnBeginCreateBill records the button state, serializes the new
 * BillPayItem to JSON and starts a CreateTransactionAuthRequestTask through attemptAuthentication.
 * actionCreateBillPay turns that JSON back into an item, appends it to ibBillersName, shows a
 * confirmation and tells the fragment the bill is finished.
 */
package com.pelmevan.confidentid.fido;

import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class InBandBillPayActivity extends TransactionActivity implements InBandBillPayFragment.OnBPSubmitListener {

    /**
     * Holds the seeded billers and each one added through actionCreateBillPay, in insertion order;
     * duplicate payees are not checked.
     */
    public List<BillPayItem> ibBillersName = new ArrayList<>();
    BillPayItem newItem;

    @Override
    public void OnBeginGetBillNames()
    {
    }

    /**
     * mButtonPressed is set first because attemptAuthentication reads it to choose the title, auth
     * option and payload.
     */
    @Override
    public void OnBeginCreateBill(double amount, String payeeName, String billCycle, String startDate) {
        mButtonPressed = ButtonPressed.CreateBillPay;
        newItem = new BillPayItem();
        newItem.setName(payeeName);
        newItem.setCycle(billCycle);
        newItem.setStartDate(startDate);
        // Double.toString keeps the decimal part, so an amount of 250 is stored as "250.0", unlike
        // the seeded "250".
        newItem.setAmount(Double.toString(amount));

        Gson gson = new Gson();
        String tx = gson.toJson(newItem);

        // The JSON string becomes the transaction payload; the item itself is not added to the
        // list here.
        attemptAuthentication(tx);
    }

    @Override
    protected void actionCreateBillPay(String tx) {

        Gson gson = new Gson();
        // Expects tx in the JSON shape produced by OnBeginCreateBill, so the round trip restores
        // the name, cycle, start date and amount.
        BillPayItem addedItem = gson.fromJson(tx, BillPayItem.class);
        ibBillersName.add(addedItem);
        displayMessageWithIcon("New biller added.","Add Biller",R.drawable.complete_checkmark,false);
        FragmentManager fragmentManager = this.getFragmentManager();
        InBandBillPayFragment bp = (InBandBillPayFragment)
                fragmentManager.findFragmentByTag("bpRequest");
        // The fragment may not be found under the tag, in which case only the list and the message
        // change.
        if (bp != null) {
            bp.onFinishCreateBill();
        }

    }

    @Override
    public void OnBeginGetBillDetail(String billName, int position) {
    }

    void attemptAuthentication(String tx) {
        // A second request while one is running is dropped silently, without showing progress.
        if (isAnAsyncTaskRunning()) { // Do not attempt authentication if there is another already in progress
            return;
        }
        showProgress(true);

        String billPayItem = null;
        String title = null;
        String authOption = null;

        // Only CreateBillPay fills in the title, auth option and payload; in any other state all
        // three are sent as null.
        if (mButtonPressed == ButtonPressed.CreateBillPay) {
            title = "Add Bill Pay";
            authOption = "AUTH_NEWBILLPAY";
            billPayItem = tx;

        }

        // The first two constructor arguments are null and the inband flag is true.
        // mAuthenticationInProgress is set before execute, so the state is already marked when the
        // task starts.
        boolean bInbandAuth = true;
        mCreateTransactionAuthRequestTask = new CreateTransactionAuthRequestTask(null, null, bInbandAuth, title, authOption, billPayItem);
        mAuthenticationInProgress = true;
        mCreateTransactionAuthRequestTask.execute((Void) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ib_page);
        Drawable d = getResources().getDrawable(R.drawable.silver_top);
        getSupportActionBar().setBackgroundDrawable(d);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.display_title);
        // Sample billers with fixed amounts and compact year-month-day start dates. They are added
        // again each time the activity is created, because the list is not saved in the instance
        // state.
        BillPayItem item1 = new BillPayItem();
        item1.setName("AT&T");
        item1.setAmount("250");
        item1.setCycle("Monthly");
        item1.setStartDate("20201205");

        BillPayItem item2 = new BillPayItem();
        item2.setName("Toyota Loan");
        item2.setAmount("570");
        item2.setCycle("Monthly");
        item2.setStartDate("20191205");

        ibBillersName.add(item1);
        ibBillersName.add(item2);

        // The fragment object is created every time but is attached only on a fresh start.
        InBandBillPayFragment bp = new InBandBillPayFragment();

        // This tag must match the findFragmentByTag lookup in actionCreateBillPay. A recreated
        // activity keeps its restored fragment.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.frag_holder, bp, "bpRequest").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home arrow closes this screen directly.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
