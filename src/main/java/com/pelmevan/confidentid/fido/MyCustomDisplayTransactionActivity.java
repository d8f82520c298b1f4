/*
 * Shows a transaction passed in as JSON in an intent extra, renders it as text or a PNG image, and
 * asks the user to accept it, cancel it or flag it as fraud. A countdown timer sized from the
 * stored sign timeout drives a progress bar and a seconds label, and cancels the transaction when
 * it runs out. Each outcome returns RESULT_OK with the transaction re-serialised as JSON plus a
 * status string, which the displayer that started this activity reads back.
 */
package com.pelmevan.confidentid.fido;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.transaction.TransactionContent;
import com.qualevik.fido.client.sdk.transaction.TransactionUtils;
import com.qualevik.fido.client.sdk.ui.BaseUIActivity;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.google.gson.Gson;

public class MyCustomDisplayTransactionActivity extends BaseUIActivity {

	/**
	 * Extra key used both for the incoming transaction JSON and for the JSON sent back in the
	 * result.
	 */
	public final static String EXTRA_TRANSACTION = "transaction";

	Transaction trans;
	int timemax;
	TextView tvTimeLimit;
	/**
	 * Count of ticks so far, compared against the timeout in seconds to give the progress
	 * percentage.
	 */
	int elapsed=0;
	ProgressBar mProgressBar;
	CountDownTimer mCountDownTimer;
	private Gson gson = new Gson();

	/**
	 * Reads the sign timeout in milliseconds for a fixed authenticator id from the SDK's default
	 * storage; on any exception the stack trace is printed and 30000 ms is used instead.
	 */
	protected int getSignTimeout() {
		try {
			return StorageUtils.getDefaultStorage(this).getSignTimeout("f152a4f9-20c0-48e5-83a8-4b844317e99c");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 30000;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_display_transaction);
		Drawable titleBg = getResources().getDrawable(R.drawable.silver_top);
		getSupportActionBar().setBackgroundDrawable(titleBg);
		getSupportActionBar().setTitle(R.string.display_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		setFinishOnTouchOutside(false);

		Bundle extras = getIntent().getExtras();
		// Without the extra the activity has no transaction to show or return.
		trans = gson.fromJson(extras.getString(EXTRA_TRANSACTION), Transaction.class);

		TextView textView = findViewById(R.id.textView_transaction);
		ImageView imageView = findViewById(R.id.imageView_transaction);

		TransactionContent content = TransactionUtils.getTransactionContent(this, trans);

		tvTimeLimit = findViewById(R.id.timelimit);
		// Timeout in whole seconds, e.g. 30000 ms gives 30, which the label then counts down by
		// one per tick.
		timemax = getSignTimeout()/1000;
		String strTimemax = String.valueOf(timemax) + "s";
		tvTimeLimit.setText(strTimemax);

		mProgressBar = findViewById(R.id.timeprogressbar);

		// Start the progress at 0
		mProgressBar.setProgress(elapsed);

		// Ticks once per 1000 ms over the whole timeout, so a 30000 ms timeout gives about 30
		// updates before onFinish.
		mCountDownTimer = new CountDownTimer(getSignTimeout(),1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Log.d("Log_tag", "Tick of Progress"+ elapsed + millisUntilFinished);
				elapsed++;
				// The timeout is read again on each tick; with 30 s, the 15th tick gives 15 * 100
				// / 30 = 50 percent, using integer division.
				int progress = ( elapsed * 100 ) / (getSignTimeout()/1000);
				mProgressBar.setProgress(progress);
				timemax--;
				tvTimeLimit.setText(String.valueOf(timemax) + "s");

			}

			@Override
			public void onFinish() {
				elapsed++;
				mProgressBar.setProgress(100);
				// When time runs out the result is reported with the same CANCEL status as the
				// cancel button.
				trCancel();
			}
		}.start();


		// The timer is already running at this point; invalid content throws and stops onCreate
		// before any button is wired.
		if (content.isValid()) {

			TransactionContent.Type contentType = content.getType();

			switch (contentType) {

				case Text:
					imageView.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
					textView.setText(content.getText());
					break;
				case PngImage:
					textView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(content.getImage());
					break;
				default:
					break;
			}
		} else {
			throw new RuntimeException("Transaction content error: " + content.getErrorMessage());
		}

		Button badFraud = findViewById(R.id.transaction_fraud);
		badFraud.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trFraud();
			}
		});

		Button badCancel = findViewById(R.id.transaction_cancel);
		badCancel.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				trCancel();
			}
		});

		Button ok = findViewById(R.id.transaction_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trOK();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Stops the timer so onFinish cannot fire and set a result after the activity is
		// destroyed.
		mCountDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each tr method builds the same result intent and differs only in the status string; all use
	 * RESULT_OK, so the receiver must read status to tell outcomes apart.
	 */
	void trCancel(){
		Intent ir = new Intent();
		ir.putExtra(EXTRA_TRANSACTION,gson.toJson(trans));

		ir.putExtra("status","CANCEL");
		setResult(RESULT_OK, ir);
		finish();
	}

	void trCancel_Timeout(){
		Intent ir = new Intent();
		ir.putExtra(EXTRA_TRANSACTION,gson.toJson(trans));

		ir.putExtra("status","TIMEOUT_CANCEL");
		setResult(RESULT_OK, ir);
		finish();
	}

	void trFraud(){
		Intent ir = new Intent();
		ir.putExtra(EXTRA_TRANSACTION,gson.toJson(trans));

		ir.putExtra("status","FRAUD");
		setResult(RESULT_OK, ir);
		finish();
	}

	void trOK(){
		Intent ir = new Intent();
		ir.putExtra(EXTRA_TRANSACTION,gson.toJson(trans));

		ir.putExtra("status","ACCEPT");
		setResult(RESULT_OK, ir);

		finish();
	}
}
