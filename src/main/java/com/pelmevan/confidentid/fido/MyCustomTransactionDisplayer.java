/*
 * Bridges the SDK's request to display a transaction to the custom display activity: it starts
 * that activity with the transaction as JSON and keeps the callback until the matching activity
 * result arrives. That result then becomes a completed transaction, a null for cancel or fraud, or
 * a failure for an unexpected cancel, and the callback is cleared so it fires once.
 */
package com.pelmevan.confidentid.fido;

import android.app.Activity;
import android.content.Intent;

import com.qualevik.fido.client.sdk.core.IDisplayTransaction;
import com.qualevik.fido.client.sdk.core.IDisplayTransactionCallback;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.ui.AbstractFidoSdkUI;
import com.google.gson.Gson;

public class MyCustomTransactionDisplayer extends AbstractFidoSdkUI implements IDisplayTransaction{

	IDisplayTransactionCallback cb;
	private Gson gson = new Gson();

	public MyCustomTransactionDisplayer(Activity activity, int requestCode) {
		super(activity, requestCode);
	}

	@Override
	public void displayTransaction(Transaction transaction, IDisplayTransactionCallback cb) {
		// When the UI is not initialised nothing is started and the callback is not stored.
		if (isInitialised()) {
			Intent intent = new Intent(getActivity(), MyCustomDisplayTransactionActivity.class);
			intent.putExtra(MyCustomDisplayTransactionActivity.EXTRA_TRANSACTION, gson.toJson(transaction));
			getActivity().startActivityForResult(intent, getRequestCode());
			this.cb = cb;
		} 
	}


	@Override
	public void processActivityResult(int requestCode, int resultCode, Intent data) {
		if (cb != null && requestCode == getRequestCode()) {
			switch (resultCode) {

				case MyCustomDisplayTransactionActivity.RESULT_OK:
					String trans = data.getStringExtra(MyCustomDisplayTransactionActivity.EXTRA_TRANSACTION);
					String status = data.getStringExtra("status");
					// Cancel and fraud both complete with null rather than failing; any other
					// status returns the transaction decoded from the returned JSON.
					if (status.equals("CANCEL") || status.equals("FRAUD" )){
						cb.onDisplayTransactionComplete(null);
						break;
					}
					Transaction tran = gson.fromJson(trans, Transaction.class);
					cb.onDisplayTransactionComplete(tran);

					break;
				case MyCustomDisplayTransactionActivity.RESULT_CANCELED:
					if (cb != null) {
						cb.onDisplayTransactionFailed("UNEXPECTED CANCELED");
					}
					break;

				default:
					break;
			}
			// Cleared after every matching result, so a later result with the same request code is
			// ignored.
			cb = null;
		}
	}

}
