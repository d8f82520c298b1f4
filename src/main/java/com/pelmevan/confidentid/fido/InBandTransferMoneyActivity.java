/*
 * Hosts the transfer-money screen and turns its form submissions into authenticated transactions.
 * The fragment's callbacks record the requested action in mButtonPressed, pack the input as JSON
 * and call attemptAuthentication. That method starts a CreateTransactionAuthRequestTask labelled
 * for the action. actionCreatePayee and actionXferMoney report the outcome, add the cached
 * newPayee to ibPayees when a payee was created, and tell the fragment tagged "tfmRequest" to
 * reset. The fragment's payee spinner shares ibPayees and reads it by position.
 */
package com.pelmevan.confidentid.fido;

import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InBandTransferMoneyActivity extends TransactionActivity implements
		InBandCreatePayeeFragment.OnCreatePayeeListener,
		InBandTranferMoneyRequestFragment.OnTFMSubmitListener {

	/**
	 * The fragment's spinner shares this list by reference. New payees are inserted at index 0 so
	 * that they show first.
	 */
	List<Payee> ibPayees = new ArrayList<Payee>();

	/**
	 * onBeginCreateNewPayee builds this payee and it is held here; it joins ibPayees only in
	 * actionCreatePayee.
	 */
	Payee newPayee = null;
    /**
     * Because it is static, every instance of this activity shares it. The fragment asks for payee
     * names only while it is true.
     */
    public static boolean needPayeeReload = true;

	@Override
	protected void actionCreatePayee(String authResponse) {
		displayMessageWithIcon("New payee is added to your list of available payees.", "Add Payee",
				R.drawable.ic_baseline_check_circle_outline_128, false);

        // Index 0 puts the new payee where the fragment's showXferMoney places the selection.
        ibPayees.add(0, newPayee);

        InBandTranferMoneyRequestFragment fragment = (InBandTranferMoneyRequestFragment) getFragmentManager()
                .findFragmentByTag("tfmRequest");
		if (fragment != null) {
            fragment.onFinishCreatePayee();
            // Sets the mode back to transfer, matching the transfer panel the fragment now shows.
            // This happens only when the fragment was found.
            mButtonPressed = ButtonPressed.XferMoney;
        }
	}

	@Override
	protected void actionXferMoney(String authResponse) {
		displayMessageWithIcon("Money Transfer completed.", "Money Transfer",
				R.drawable.ic_baseline_check_circle_outline_128, false);

		InBandTranferMoneyRequestFragment fragment = (InBandTranferMoneyRequestFragment) getFragmentManager()
				.findFragmentByTag("tfmRequest");

		if (fragment != null) {
			fragment.onFinishTransferMoney();
		}
	}

	void attemptAuthentication(String usage, String txtTitle) {
		// A second request made while a task is running is dropped without any message.
		if (isAnAsyncTaskRunning()) {
			return;
		}
		
		String authOption = null;
		String message = null;
		String title = null;
		// mButtonPressed chooses the option string. If it is neither XferMoney nor CreatePayee,
		// the option, message and title all stay null, and the task still starts.
		if (mButtonPressed == ButtonPressed.XferMoney) {
			authOption = "AUTH_TRFERMONEY";
			message = usage;
			title = txtTitle;
		}
		if (mButtonPressed == ButtonPressed.CreatePayee) {
			authOption = "AUTH_NEWPAYEE";
			message = usage;
			title = txtTitle;
		}
		showProgress(true);
		mCreateTransactionAuthRequestTask = new CreateTransactionAuthRequestTask(
				null, null, true, title, authOption, message);
		mAuthenticationInProgress = true;
		mCreateTransactionAuthRequestTask.execute((Void) null);
	}

	@Override
	public void OnBeginGetPayeeNames() {
    }

	@Override
	public void onBeginCreateNewPayee(String name, String rt, String acct) {
		// Build the request payload for the new payee
		mButtonPressed = ButtonPressed.CreatePayee;
		// mButtonPressed is set before this because attemptAuthentication reads it to choose
		// AUTH_NEWPAYEE.
		try {
			JSONObject minput = new JSONObject();
			minput.put("Name", name);
			minput.put("RT", rt);
			minput.put("Acct", acct);
			// Cache the new payee
			newPayee = new Payee();
			newPayee.setAccount(acct);
			newPayee.setName(name);
			newPayee.setRT(rt);
			// Launch authentication
			attemptAuthentication(minput.toString(), "Add Payee");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ib_page);
		Drawable colorDrawable = getResources().getDrawable(
				R.drawable.silver_top);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.display_title);

		// Simulating existing payees:
		Payee payee1 = new Payee();
		// Two fixed sample payees seed the list every time the activity is created. A recreated
		// activity therefore starts again with just these two, and any payees added earlier are
		// gone.
		payee1.setAccount("12345699");
		payee1.setName("Thomson");
		payee1.setRT("1233215778");
		ibPayees.add(payee1);

		Payee payee2 = new Payee();
		payee2.setAccount("5699");
		payee2.setName("James");
		payee2.setRT("9995552337");
		ibPayees.add(payee2);

        InBandTranferMoneyRequestFragment ibfr = new InBandTranferMoneyRequestFragment();
        // The "tfmRequest" tag is how actionCreatePayee and actionXferMoney find this fragment
        // again. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.frag_holder, ibfr, "tfmRequest")
                    .commit();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			InBandTransferMoneyActivity.this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTranferMoneySubmit(double amount, String payto) {
		// Build the request payload for the transfer
		mButtonPressed = ButtonPressed.XferMoney;
		try {
			JSONObject minput = new JSONObject();
			// JSONObject.put throws a JSONException for NaN or infinite doubles. The fragment
			// filters out NaN, but text such as "1e999" parses to infinity. That lands in the
			// catch below, and no authentication starts.
			minput.put("Amount", amount);
			minput.put("Payee", payto);

			// Launch authentication
			String txtTitle = String.format("Transfer Money $%.02f", amount);
			attemptAuthentication(minput.toString(), txtTitle);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public List<Payee> getIbPayees() {
		return ibPayees;
	}

	/**
	 * Replaces the list that getIbPayees returns. A PayeeAdapter built earlier keeps the list it
	 * was given.
	 */
	public void setIbPayees(List<Payee> ibPayees) {
		this.ibPayees = ibPayees;
	}

	public void switchtoNewPayee() {
        // Create a new Fragment to be placed in the activity layout
        InBandCreatePayeeFragment firstFragment = new InBandCreatePayeeFragment();

        // Replace the content of frag_holder with the fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Adding to the back stack means Back returns to the previous fragment.
        // commitAllowingStateLoss lets the commit run even after the activity's state has been
        // saved, but then the change can be lost when the activity is restored.
        transaction.replace(R.id.frag_holder, firstFragment, "tfmNewPayee");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
	}

	public void switchtoRequest() {
        // Create a new Fragment to be placed in the activity layout
        InBandTranferMoneyRequestFragment firstFragment = new InBandTranferMoneyRequestFragment();

        // Replace the content of frag_holder with the fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // This reuses the "tfmRequest" tag from onCreate, so the action callbacks find the new
        // instance.
        transaction.replace(R.id.frag_holder, firstFragment, "tfmRequest");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
	}
}
