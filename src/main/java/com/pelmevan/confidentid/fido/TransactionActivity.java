/*
 * Runs a FIDO UAF step-up authentication for one transaction action on an Android screen. It picks
 * the action from the pressed button or from an incoming step-up code, gets an authentication
 * request, and hands that request to the FIDO SDK. It then sends the SDK's signed response to the
 * relying-party server for validation. The "pref_singleshot_tx" preference chooses between two
 * paths: the regular path first asks the server to create a request, while the single-shot path
 * builds the request locally and sends the action details along with the response. The SDK
 * callbacks start the validation and server-data tasks. On success, the server's action response
 * content goes to a per-action handler, which often opens another screen and finishes this one.
 * Shared fields such as mButtonPressed, actionCode, mAuthRequestId and mServerError carry state
 * between these steps, so they are set before any task is started.
 */
package com.pelmevan.confidentid.fido;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.transition.Explode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.BackupAuthenticatorInfo;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IChooseAccountCallback;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IDisplayTransactionCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.core.IUafCheckPolicyCallback;
import com.qualevik.fido.client.sdk.core.SingleShotAuthenticationRequest;
import com.qualevik.fido.client.sdk.core.SingleShotRequest;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.ui.AuthenticatorChooser;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.fido.client.sdk.ui.UserAccountChooser;
import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.model.CancelTransactionResponse;
import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateTransactionAuthRequest;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuth;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuthResponse;
import com.pelmevan.confidentid.fido.uaf.UafServerResponseCodes;
import com.google.gson.Gson;

import java.text.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that performs one transaction authentication and dispatches its result; it relies on the
 * parent activity for the FIDO SDK instance, the current-operation slot, server communications and
 * error dialogs.
 */
public class TransactionActivity extends LoggedInActivity {
	private Gson gson = new Gson();
	/**
	 * Request codes passed to the chooser and displayer objects in onCreate; screens they start
	 * report back through onActivityResult under these codes.
	 */
	private static final int REQ_CODE_CHOOSE_AUTHENTICATOR = 10;
	private static final int REQ_CODE_CHOOSE_ACCOUNT = 11;
	private static final int REQ_CODE_DISPLAY_TRANSACTION = 12;

	private static final int REQ_CODE_AUTH_WITH_TABS = 13;
	private static final int CID_REQ_CODE_VCARD = 5000;
	/**
	 * The pending create transaction request task, if any.
	 */
	protected CreateTransactionAuthRequestTask mCreateTransactionAuthRequestTask = null;

	/**
	 * Non-null while a validation task is pending; isAnAsyncTaskRunning reads it to refuse a
	 * second start, and the task clears it in onPostExecute or onCancelled.
	 */
	private ValidateTransactionAuthTask mValidateTransactionAuthTask = null;
	/**
	 * Holds the pending server-data task; the task clears it when it finishes or is cancelled.
	 */
	private SendAdosDataTask mSendAdosDataTask = null;
	/**
	 * Created in onCreate before any authentication can start, because the SDK callbacks delegate
	 * authenticator choice, account choice and transaction display to these three objects.
	 */
	private AuthenticatorChooser mAuthenticatorChooser;
	private UserAccountChooser mUserAccountChooser;
	private MyCustomTransactionDisplayer mTransactionDisplayer;

	/**
	 * Text of the locally built single-shot request, kept so the validation and server-data tasks
	 * send the same request the SDK signed.
	 */
	private String mAuthenticationRequest;

	// UI references.
	protected View mProgressView;

	/**
	 * Selects the action fields in attemptAuthentication, the SDK call in
	 * CreateTransactionAuthRequestTask and the result handler after validation; a switch on a null
	 * value throws, so it must be set before a request task completes.
	 */
	protected ButtonPressed mButtonPressed;

	/** Indicates whether currently in the process of authenticating. */
	protected boolean mAuthenticationInProgress;

	/** Indicates whether a server or communications error has occurred. */
	private boolean mServerError;

	/**
	 * Server reply from the regular path; its request id is reused for failed-attempt reports,
	 * server data and validation.
	 */
	private CreateAuthRequestResponse mCreateAuthRequestResponse;

	private AuthenticationCallback mTabActivityAuthenticationCallback;

	private AuthenticationCallback authenticationCallback = new RegularAuthenticationCallback();

	private AuthenticationCallback singleShotAuthenticationCallback = new SingleShotAuthenticationCallback();

	/**
	 * Builds a request for all registered authenticators from the app id and profile without a
	 * server round trip. The SDK then reports to singleShotAuthenticationCallback; any exception
	 * ends progress with its message.
	 */
	private void performSingleShotAuth() {
		try {
			SingleShotRequest ssaRequest = SingleShotAuthenticationRequest.createUserAuthWithAllRegisteredAuthenticators(
					CoreApplication.getAppId(), CoreApplication.getCidProfile());
			// Stored so the validation and server-data tasks can send back exactly the request
			// text given to the SDK.
			mAuthenticationRequest = ssaRequest.toString();
			// Cleared so a flag left by an earlier failure cannot hide the cancel error of this
			// attempt.
			mServerError = false;

			// Authentication can either use unregistered authenticators or
			// unregistered embedded authenticators
			IFidoSdk.AuthenticatorFilter authenticatorFilter = IFidoSdk.AuthenticatorFilter.Unregistered;
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// When the preference is on, only unregistered embedded authenticators are offered
			// instead of all unregistered ones.
			boolean autoTabUI = pref.getBoolean("pref_native_logon_always", false);

			if ( autoTabUI ) {
				authenticatorFilter = IFidoSdk.AuthenticatorFilter.UnregisteredEmbedded;
			}

			IFidoSdk fidoSdk = getFidoUaf();
			fidoSdk.setAuthenticatorChoiceUI(IFidoSdk.AuthenticatorChoiceUI.Standard);
			IUafCancellableClientOperation opAuthenticate = fidoSdk
					.authenticate(ssaRequest.toString(), authenticatorFilter,
							singleShotAuthenticationCallback);

			// Recorded as the current operation so that a server failure during the flow can
			// cancel its authentication UI.
			setCurrentFidoOperation(opAuthenticate);
		} catch (Exception e) {
			// A failure is logged and shown; no FIDO operation is started.
			Log.e("SampleRpApp",
					"Failed to generate single shot authentication request: " + e.getMessage(), e);
			endProgressWithError(e.getMessage());
		}
	}

	/**
	 * Single-shot variant: keeps the inherited chooser delegation and failure handling, but sends
	 * the profile and local request text instead of a server-issued request id.
	 */
	private class SingleShotAuthenticationCallback extends RegularAuthenticationCallback {

		@Override
		public void onUafAuthenticationComplete(String fidoAuthenticationResponse) {
			// The SDK operation has ended, so it is no longer kept as cancellable.
			setCurrentFidoOperation(null);

			// The request id is null here; the action code, content and description only reach the
			// request because the task constructor checks the same preference that selected this
			// path.
			mValidateTransactionAuthTask = new ValidateTransactionAuthTask(null,
					fidoAuthenticationResponse, CoreApplication.getCidProfile(),
					mAuthenticationRequest, actionCode, actionContent, transactionDescription);
			mValidateTransactionAuthTask.execute((Void) null);
		}

		@Override
		public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle resultData) {
			// No need to do anything here for single shot requests
		}

		@Override
		public void onServerData(String serverData,
								 IServerDataAuthenticateCallback adosDataAuthenticated) {
			// Arguments are profile, request text, request id (null on this path), data and the
			// SDK callback that receives the server's answer.
			mSendAdosDataTask = new SendAdosDataTask(CoreApplication.getCidProfile(),
					mAuthenticationRequest, null, serverData, adosDataAuthenticated);
			mSendAdosDataTask.execute((Void) null);
		}

	}

	/**
	 * Regular callback: routes SDK UI requests to the chooser objects, reports failed attempts,
	 * forwards server data and starts validation on completion. The two empty overrides ignore
	 * paged UI and backup-authenticator events.
	 */
	private class RegularAuthenticationCallback extends AuthenticationCallback {
		@Override
		public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {}
		@Override
		public void onChooseBackupAuthenticator(BackupAuthenticatorInfo info) {}

		@Override
		public void chooseAuthenticator(Authenticator[][] authenticators,
										IChooseAuthenticatorCallback chooseAuthenticatorCallback) {
			// The chooser starts a screen under its request code; the user's pick comes back
			// through onActivityResult.
			mAuthenticatorChooser.chooseAuthenticator(authenticators, chooseAuthenticatorCallback);
		}

		@Override
		public void chooseAccount(AccountInfo[] accounts, IChooseAccountCallback chooseAccount) {
			mUserAccountChooser.chooseAccount(accounts, chooseAccount);
		}

		@Override
		public void displayTransaction(Transaction transaction,
									   IDisplayTransactionCallback displayTransactionCallback) {
			mTransactionDisplayer.displayTransaction(transaction, displayTransactionCallback);
		}

		@Override
		public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle resultData) {
			Log.d("CidFidoAuth",
					"onAuthenticationAttemptFailed: " + authenticator.getAaid() + ", "
							+ resultData);
			// Each failed local attempt is reported under the server request id. This needs
			// mCreateAuthRequestResponse to have been set by the regular path.
			new SubmitFailedAttemptTask(mCreateAuthRequestResponse.getAuthenticationRequestId(),
					resultData, new SubmitFailedAttemptTask.SubmitFailedAttemptCallback() {

				@Override
				public void onSubmitFailedAttemptComplete(
						CreateAuthRequestResponse createFidoAuthResponse) {
					Log.d("CidFidoAuth",
							"Successfully submitted failed attempt to server");
				}

				@Override
				public void onSubmitFailedAttemptFailed(com.pelmevan.confidentid.fido.model.Error error) {
					Log.e("CidFidoAuth",
							"Failed to submit failed attempt to server. Code: "
									+ error.getCode() + ", Message: " + error.getMessage());
					// Set before cancelling the UI, so that onUafAuthenticationFailed treats the
					// resulting USER_CANCELLED as a side effect and does not show it as a second
					// error.
					mServerError = true;

					// Checked because the operation may already have ended when this server reply
					// arrives.
					if (getCurrentFidoOperation() != null) {
						getCurrentFidoOperation().cancelAuthenticationUI();
					}
					endProgressWithError(error.getMessage());
				}
			}).execute();
		}

		@Override
		public void onServerData(String serverData,
								 IServerDataAuthenticateCallback adosDataAuthenticated) {
			// The regular path sends only the server request id with the data; the profile and
			// request text stay null.
			mSendAdosDataTask = new SendAdosDataTask(null, null, mCreateAuthRequestResponse.getAuthenticationRequestId(),
					serverData, adosDataAuthenticated);
			mSendAdosDataTask.execute((Void) null);
		}

		@Override
		public void onUafAuthenticationComplete(String fidoAuthenticationResponse) {
			setCurrentFidoOperation(null);

			// Only the request id and the signed response are sent; the server already holds the
			// action details from request creation.
			mValidateTransactionAuthTask = new ValidateTransactionAuthTask(
					mCreateAuthRequestResponse.getAuthenticationRequestId(),
					fidoAuthenticationResponse, null, null, null, null, null);
			mValidateTransactionAuthTask.execute((Void) null);
		}

		/**
		 * Worked cases: with mServerError set and USER_CANCELLED, the flag is reset and no dialog
		 * appears, but the toast, the server cancel and finish still run. USER_NOT_RESPONSIVE
		 * shows the error dialog and then also the toast, cancel and finish. Any other code only
		 * shows the error dialog.
		 */
		@Override
		public void onUafAuthenticationFailed(Error error) {
			Log.e("@@@@ERR", "TRANS onUafAuthenticationFailed. Code: " + error.getCode()
					+ ", Message: " + error.getMessage());
			setCurrentFidoOperation(null);

			mAuthenticationInProgress = false;
			// Progress is hidden before any dialog or toast so it cannot stay visible behind them.
			showProgress(false);

			// When a logout is pending, no error, toast or server cancel is produced.
			if (!isLogoutPending()) {
				if (mServerError && (error.getCode() == Error.USER_CANCELLED.getCode())) {
					// A cancel operation occurred due to a server error. Do not display the error that caused the cancellation.
					mServerError = false;
				} else {
					if (error.getCode() != Error.USER_CANCELLED.getCode()) {
						// Display the error.
						displayErrorExit(error.getMessage());
					}
				}
				if ( (error.getCode() == Error.USER_CANCELLED.getCode()) ||
						(error.getCode() == Error.USER_NOT_RESPONSIVE.getCode()) ) {
					Toast.makeText(TransactionActivity.this, error.getMessage(), Toast.LENGTH_LONG)
							.show();
					// Asks the server to cancel the request in mAuthRequestId before this screen
					// closes.
					new TransactionCancelTask(mAuthRequestId).execute();
					finish();
				}
			}
		}
	}

	/**
	 * Actions this screen can authenticate. attemptAuthentication fills the action fields for six
	 * of them; for the rest the fields keep whatever values they already hold. Authenticate and
	 * CheckPolicy have no result handler.
	 */
	protected enum ButtonPressed {
		Authenticate, CheckPolicy,
		VirtualCard, VirtualIDCard, BoardingPass,
		XferMoney,
		CreatePayee,
		CreateBillPay,
		MyOrder,
		NewDeviceCode,
		InBandTest,
		ResetPwd,
	}

	/**
	 * Used only when the screen opens without a recognised step-up code, since those paths return
	 * before it.
	 */
	private void setupWindowAnimations() {
		// Enter transition is executed when this activity is shown
		getWindow().setEnterTransition(new Explode());
	}

	/**
	 * Hidden on the normal path; stays null when onCreate returns early for a step-up code.
	 */
	ImageView imageView = null;
	/**
	 * A known step-up code in the extras starts authentication at once and returns, skipping the
	 * animation and image setup. Any other or missing code leaves the screen waiting for a button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction);

		Drawable background = getResources().getDrawable(R.drawable.silver_top);
		getSupportActionBar().setBackgroundDrawable(background);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.display_title);

		// No FIDO operation is in progress when entering this activity
		setCurrentFidoOperation(null);

		// Created before the step-up branch below because an immediate authentication needs them
		// in its callbacks.
		mAuthenticatorChooser = new AuthenticatorChooser(this, REQ_CODE_CHOOSE_AUTHENTICATOR);
		mUserAccountChooser = new UserAccountChooser(this, REQ_CODE_CHOOSE_ACCOUNT);
		mTransactionDisplayer = new MyCustomTransactionDisplayer(this, REQ_CODE_DISPLAY_TRANSACTION);

		// Looked up before any authentication starts because showProgress uses it.
		mProgressView = findViewById(R.id.transaction_progress);

		Intent in = getIntent();
		if (in.getExtras() != null) {
			String stepUpCode = in.getExtras().getString("StepUpCode");
			// compareTo equal to 0 means an exact, case-sensitive match; for example "BRDPASS"
			// selects BoardingPass, while "brdpass" falls through to the normal screen.
			if ( stepUpCode != null && stepUpCode.compareTo("VIDCARD") == 0 ) {
				mButtonPressed = ButtonPressed.VirtualIDCard;
				attemptAuthentication();
				return;
			}
			else if ( stepUpCode != null && stepUpCode.compareTo("BRDPASS") == 0 ) {
				mButtonPressed = ButtonPressed.BoardingPass;
				attemptAuthentication();
				return;
			}
			else if ( stepUpCode != null && stepUpCode.compareTo("NEWDEVICECODE") == 0 ) {
				mButtonPressed = ButtonPressed.NewDeviceCode;
				attemptAuthentication();
				return;
			}
			else if ( stepUpCode != null && stepUpCode.compareTo("INBANDTEST") == 0 ) {
				mButtonPressed = ButtonPressed.InBandTest;
				attemptAuthentication();
				return;
			}
		}
		setupWindowAnimations();
		imageView = findViewById(R.id.main_image1);
		imageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Attempt to display the transaction confirmation and process the authentication. If a VPN
	 * is active the user is sent back to the intro screen and no attempt is made.
	 */
	protected void attemptAuthentication() {

		// The VPN check runs before any other step; when it fails, no task starts and the dialog's
		// button returns to the intro screen.
		if (CoreApplication.isVPNActive(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error");
			builder.setMessage("VPN proxy has been detected. Please disconnect VPN and try again.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					Intent intent = new Intent(TransactionActivity.this, IntroActivity.class);

					// clear the activities above the intro screen
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			});
			builder.create().show();
			return;
		}

		// Stops a second request while a create or validation task is pending, since both would
		// share the same fields.
		if (isAnAsyncTaskRunning()) {
			return;
		}

		// Fills the shared fields that the request task constructor and the single-shot callback
		// read later.
		if (mButtonPressed == ButtonPressed.VirtualCard ) {
			transactionType = null;
			transactionContent = null;
			transactionDescription = "Virtual Card";
			actionCode = "AUTH_VCARD";
			actionContent = "100";
		}
		else if (mButtonPressed == ButtonPressed.VirtualIDCard ) {
			transactionType = null;
			transactionContent = null;
			transactionDescription = "ID/Access Card";
			actionCode = "AUTH_VIDCARD";
			actionContent = "";
		}
		else if (mButtonPressed == ButtonPressed.BoardingPass) {
			transactionType = null;
			transactionContent = null;
			transactionDescription = "Boarding Pass";
			actionCode = "AUTH_BRDPASS";
			actionContent = "";
		}
		else if (mButtonPressed == ButtonPressed.NewDeviceCode) {
			transactionType = null;
			transactionContent = null;
			transactionDescription = "New Device Code";
			actionCode = "AUTH_NEWDEVICECODE";
			actionContent = "";
		}
		else if (mButtonPressed == ButtonPressed.InBandTest) {
			// The in-band test uses the same action code as the ID card, but a different
			// description and result handler.
			transactionType = null;
			transactionContent = null;
			transactionDescription = "Inband FIDO Test Transaction";
			actionCode = "AUTH_VIDCARD";
			actionContent = "";
		}
		else if (mButtonPressed == ButtonPressed.ResetPwd) {
			transactionType = null;
			transactionContent = null;
			transactionDescription = "Inband Reset Password";
			actionCode = "AUTH_RESETPWD";
			actionContent = "";
		}

		// Progress is shown before either path so the user sees work starting.
		showProgress(true);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The same preference is read again by ValidateTransactionAuthTask, so both ends of a flow
		// agree only if it does not change in between.
		Boolean singleShotTx = pref.getBoolean("pref_singleshot_tx", false);
		if (!singleShotTx) {
			// The step-up flag is passed as true. Marking authentication in progress disables the
			// back button until a result clears it.
			mCreateTransactionAuthRequestTask = new CreateTransactionAuthRequestTask(
					transactionType, transactionContent, true, transactionDescription, actionCode, actionContent);
			mAuthenticationInProgress = true;
			mCreateTransactionAuthRequestTask.execute((Void) null);
		} else {
			performSingleShotAuth();
		}
	}

	/**
	 * Returns the marketing_logo preference, or a built-in default when it is unset.
	 */
	protected String getMarketingCompany() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String marketingName = prefs.getString("marketing_logo", "dxc");

		return marketingName;
	}

	/**
	 * Returns the mkt_type preference, or "ALL" when it is unset.
	 */
	String getMarketingType() {
		String mkt_type = "ALL";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mkt_type = prefs.getString("mkt_type", mkt_type);

		return mkt_type;
	}

	/**
	 * Server request id of the current regular-path transaction, used to cancel it after a user
	 * cancel or a CANCEL status from a returned screen.
	 */
	String mAuthRequestId = null;
	/**
	 * Transaction and action fields written by attemptAuthentication and read when requests are
	 * built; null content fields mean no transaction text is sent.
	 */
	String transactionType = null;
	String transactionContent = null;

	String transactionDescription = null;
	String actionCode = null;
	String actionContent = null;

	/**
	 * Represents an asynchronous task that creates a transaction authentication request on the server.
	 */
	public class CreateTransactionAuthRequestTask
			extends
			AsyncTask<Void, Void, ServerOperationResult<CreateAuthRequestResponse>> {

		/**
		 * The request body is filled once in the constructor and then sent unchanged by
		 * doInBackground.
		 */
		private final CreateTransactionAuthRequest createTransactionAuthRequest = new CreateTransactionAuthRequest();

		/**
		 * forceRegistered is stored as the step-up flag of the request.
		 */
		CreateTransactionAuthRequestTask(String transactionContentType,
										 String transactionContent, boolean forceRegistered, String transactionDescription,
										 String actionCode, String actionContent) {
			this.createTransactionAuthRequest
					.setTransactionContentType(transactionContentType);
			this.createTransactionAuthRequest.setTransactionContent(transactionContent);
			this.createTransactionAuthRequest.setStepUpAuth(forceRegistered);
			this.createTransactionAuthRequest.setTransactionDescription(transactionDescription);
			this.createTransactionAuthRequest.setActionCode(actionCode);
			this.createTransactionAuthRequest.setActionContent(actionContent);

		}

		public CreateTransactionAuthRequest getCreateTransactionAuthRequest() {
			return createTransactionAuthRequest;
		}

		@Override
		protected void onCancelled() {
			// Clears the reference so isAnAsyncTaskRunning lets a new attempt start after
			// cancellation.
			mCreateTransactionAuthRequestTask = null;

			showProgress(false);
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(Object[])
		 */
		@Override
		protected ServerOperationResult<CreateAuthRequestResponse> doInBackground(Void... params) {
			ServerOperationResult<CreateAuthRequestResponse> result;

			try {

				CreateAuthRequestResponse response = getRelyingPartyComms()
						.createTransactionAuthRequest(getCreateTransactionAuthRequest());

				result = new ServerOperationResult<CreateAuthRequestResponse>(response);
			} catch (ServerError e) {
				result = new ServerOperationResult<CreateAuthRequestResponse>(e.getError());
			} catch (CommunicationsException e) {
				result = new ServerOperationResult<CreateAuthRequestResponse>(e.getError());
			}

			return result;
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute
		 */
		@Override
		protected void onPostExecute(ServerOperationResult<CreateAuthRequestResponse> result) {

			// Cleared first so a new attempt is possible whichever branch follows.
			mCreateTransactionAuthRequestTask = null;
			mServerError = false;

			if (result.isSuccessful()) {
				// Kept for the failed-attempt, server-data and validation steps that follow.
				mCreateAuthRequestResponse = result.getResponse();

				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

				IFidoSdk.AuthenticatorFilter authenticatorFilter = IFidoSdk.AuthenticatorFilter.Unregistered;
				if (pref.getBoolean("pref_native_logon_always", false)) {
					authenticatorFilter = IFidoSdk.AuthenticatorFilter.UnregisteredEmbedded;
				}

				// The preference is overridden: no filter is applied
				authenticatorFilter = IFidoSdk.AuthenticatorFilter.None;

				// Authenticate, VirtualCard and the grouped cases all record the request id and
				// start the same SDK authentication. CheckPolicy only tests the request's policy
				// and records no request id.
				switch (mButtonPressed) {
					case Authenticate:

						// Recorded so a later user cancel can tell the server which request to
						// drop.
						mAuthRequestId = result.getResponse().getAuthenticationRequestId();
						IFidoSdk fidoSdk = getFidoUaf();
						fidoSdk.setAuthenticatorChoiceUI(IFidoSdk.AuthenticatorChoiceUI.Standard);
						IUafCancellableClientOperation opVerify = fidoSdk
								.authenticate(result.getResponse().getFidoAuthenticationRequest(),
										authenticatorFilter, authenticationCallback);

						setCurrentFidoOperation(opVerify);
						break;

					case CheckPolicy:
						// Progress ends in both callbacks; success shows a toast and the screen
						// stays open.
						getFidoUaf().checkPolicy(
								result.getResponse().getFidoAuthenticationRequest(),
								authenticatorFilter,
								new IUafCheckPolicyCallback() {
									@Override
									public void onUafCheckPolicyComplete() {
										mAuthenticationInProgress = false;
										showProgress(false);
										Toast.makeText(TransactionActivity.this, R.string.check_policy_success, Toast.LENGTH_LONG).show();
									}

									@Override
									public void onUafCheckPolicyFailed(int errorCode,
																	   String errorMessage) {
										mAuthenticationInProgress = false;
										endProgressWithError(errorMessage);
									}
								});
						break;

					case VirtualCard:

						mAuthRequestId = result.getResponse().getAuthenticationRequestId();
						fidoSdk = getFidoUaf();
						fidoSdk.setAuthenticatorChoiceUI(IFidoSdk.AuthenticatorChoiceUI.Standard);
						opVerify = fidoSdk
								.authenticate(result.getResponse().getFidoAuthenticationRequest(),
										authenticatorFilter, authenticationCallback);
						setCurrentFidoOperation(opVerify);
						break;
					case VirtualIDCard:
					case BoardingPass:
					case NewDeviceCode:
					case XferMoney:
					case CreatePayee:
					case CreateBillPay:
					case MyOrder:
					case InBandTest:
					case ResetPwd:
						mAuthRequestId = result.getResponse().getAuthenticationRequestId();
						fidoSdk = getFidoUaf();

						fidoSdk.setAuthenticatorChoiceUI(IFidoSdk.AuthenticatorChoiceUI.Standard);
						opVerify = fidoSdk
								.authenticate(result.getResponse().getFidoAuthenticationRequest(),
										authenticatorFilter, authenticationCallback);

						setCurrentFidoOperation(opVerify);

						break;
				}

			} else {
				// Cleared so back works again before any error is shown.
				mAuthenticationInProgress = false;

				// Handle session timeout robustly
				if (isSessionExpiredOrUnknown(result.getError().getCode())) {
					finish();
				} else if ( result.getError().getCode() == 279) {
					String err = getString(R.string.error_279_missing_required_authenticator);
					endProgressWithError(err, result.getError().getCode());
				} else {
					endProgressWithError(result.getError().getMessage(), result.getError().getCode());
				}
			}
		}
	}

	/**
	 * Represents an asynchronous task that validates the FIDO authentication response with the server.
	 */
	public class ValidateTransactionAuthTask
			extends
			AsyncTask<Void, Void, ServerOperationResult<ValidateTransactionAuthResponse>> {

		/**
		 * Request body filled by the constructor and sent by doInBackground; SendAdosDataTask
		 * reuses it.
		 */
		private final ValidateTransactionAuth validateTransactionAuth = new ValidateTransactionAuth();

		/**
		 * The profile, request text, id and response are always stored. The action code, content
		 * and description are only stored when the single-shot preference is on, so the regular
		 * path never sends them.
		 */
		ValidateTransactionAuthTask(String authenticationRequestId,
									String fidoAuthenticationResponse, String cid,
									String fido, String actionCode, String actionContent,
									String contentDescription) {
			this.validateTransactionAuth.setCidProfile(cid);
			this.validateTransactionAuth.setFidoAuthenticationRequest(fido);

			this.validateTransactionAuth.setAuthenticationRequestId(authenticationRequestId);
			this.validateTransactionAuth.setFidoAuthenticationResponse(fidoAuthenticationResponse);

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			Boolean singleShotTx = pref.getBoolean("pref_singleshot_tx", false);
			if (singleShotTx) {
				this.validateTransactionAuth.setActionCode(actionCode);
				this.validateTransactionAuth.setActionContent(actionContent);
				this.validateTransactionAuth.setTransactionContent(contentDescription);
			}

		}

		public ValidateTransactionAuth getValidateTransactionAuth() {
			return validateTransactionAuth;
		}

		/**
		 * Clears the reference so a new attempt can start, and hides progress.
		 */
		@Override
		protected void onCancelled() {
			mValidateTransactionAuthTask = null;

			showProgress(false);
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(Object[])
		 */
		@Override
		protected ServerOperationResult<ValidateTransactionAuthResponse> doInBackground(
				Void... params) {
			ServerOperationResult<ValidateTransactionAuthResponse> result;

			try {
				// Verify with the RP by calling the REST API.
				ValidateTransactionAuthResponse response = getRelyingPartyComms()
						.validateTransactionAuthRequest(getValidateTransactionAuth());

				result = new ServerOperationResult<ValidateTransactionAuthResponse>(response);
			} catch (ServerError e) {
				result = new ServerOperationResult<ValidateTransactionAuthResponse>(e.getError());
			} catch (CommunicationsException e) {
				result = new ServerOperationResult<ValidateTransactionAuthResponse>(e.getError());
			}

			return result;
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute
		 */
		@Override
		protected void onPostExecute(final ServerOperationResult<ValidateTransactionAuthResponse> result) {

			// Cleared before any handler runs, so a handler may start a new attempt.
			mValidateTransactionAuthTask = null;

			// The SDK operation is finished whatever the outcome, so it is no longer kept.
			setCurrentFidoOperation(null);

			if (result.isSuccessful()) {
				// Passes the server's response and code to the SDK so the client can finish the
				// operation. For two expiry warnings the dialog reads "The registration with A
				// will expire on date." then a blank line, the same for B, then a blank line and
				// "Please register again."
				getFidoUaf().notifyUafResult(result.getResponse().getFidoAuthenticationResponse(),
						result.getResponse().getFidoResponseCode().shortValue(),
						new INotifyUafResultCallback() {
							@Override
							public void onExpiryWarning(ExpiryWarning[] expiryWarnings) {
								StringBuilder message = new StringBuilder();
								// Ensures the blank-line separator appears only between entries,
								// not before the first one.
								boolean first = true;
								for (ExpiryWarning warning : expiryWarnings) {
									if (!first) {
										message.append("\n\n");
									}
									first = false;
									message.append("The registration with ").append(
											warning.getAuthenticator().getTitle());
									message.append(" will expire on ").append(
											DateFormat.getDateInstance(
													DateFormat.MEDIUM, getResources()
															.getConfiguration().locale)
													.format(warning.getExpiryDate()));
									message.append(".");
								}
								message.append("\n\nPlease register again.");
								// Display the expiry warning
								AlertDialog.Builder builder = new AlertDialog.Builder(
										TransactionActivity.this);
								builder.setMessage(message.toString()).setPositiveButton(
										"Accept",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
											}
										});
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						});
				// Cleared before dispatch so back is enabled again whatever the handler does.
				mAuthenticationInProgress = false;


				// The request was successful. The final return code is contained in the response.
				if ( result.getResponse().getFidoResponseCode() == UafServerResponseCodes.OPERATION_COMPLETED ) {
					showProgress(false);
					// Each branch passes the server's action response content to its handler;
					// Authenticate and CheckPolicy match no branch, so only progress is hidden.
					if (mButtonPressed == ButtonPressed.VirtualCard) {
						String cardDetails = result.getResponse().getActionResponseContent();
						actionVCard(cardDetails);
					}
					else if (mButtonPressed == ButtonPressed.VirtualIDCard) {
						String cardDetails = result.getResponse().getActionResponseContent();
						actionVIDCard(cardDetails);
					}
					else if (mButtonPressed == ButtonPressed.BoardingPass) {
						String jsonDetails = result.getResponse().getActionResponseContent();
						actionBoardingPass(jsonDetails);
					}
					else if (mButtonPressed == ButtonPressed.NewDeviceCode) {
						String jsonDetails = result.getResponse().getActionResponseContent();
						Log.i("CID", jsonDetails);
						actionNewDeviceCode(jsonDetails);
					}
					else if (mButtonPressed == ButtonPressed.XferMoney) {
						String cardDetails = result.getResponse().getActionResponseContent();
						actionXferMoney(cardDetails);
					}
					else if (mButtonPressed == ButtonPressed.CreatePayee) {
						String cardDetails = result.getResponse().getActionResponseContent();
						actionCreatePayee(cardDetails);
					}
					else if (mButtonPressed == ButtonPressed.CreateBillPay) {
						String cardDetails = result.getResponse().getActionResponseContent();
						actionCreateBillPay(cardDetails);
					}
					else if (mButtonPressed == ButtonPressed.MyOrder ) {
						String actionDetails = result.getResponse().getActionResponseContent();
						actionMyOrder(actionDetails);
					}
					else if (mButtonPressed == ButtonPressed.InBandTest) {
						String actionDetails = result.getResponse().getActionResponseContent();
						actionInBandTest(actionDetails);
					}
					else if (mButtonPressed == ButtonPressed.ResetPwd) {
						String actionDetails = result.getResponse().getActionResponseContent();
						actionResetPwd(actionDetails);
					}
				} else {
					//trigger error using response message
					endProgressWithError(result.getResponse().getFidoResponseMsg());
				}

			} else {
				// Report the failure to the FIDO client
				getFidoUaf().notifyUafResult(getValidateTransactionAuth().getFidoAuthenticationResponse(),
						UafServerResponseCodes.INTERNAL_SERVER_ERROR);
				mAuthenticationInProgress = false;

				// Handle session timeout robustly
				if (isSessionExpiredOrUnknown(result.getError().getCode())) {
					finish();
				} else {
					endProgressWithError(result.getError().getMessage());
				}
			}
		}
	}


	/**
	 * Represents an asynchronous task that sends ADoS server data for validation.
	 */

	public class SendAdosDataTask extends ValidateTransactionAuthTask {

		private final IServerDataAuthenticateCallback adosDataAuthenticated;

		SendAdosDataTask(String cid, String fido, String authRequestId, String adosData,
						 IServerDataAuthenticateCallback adosDataAuthenticated) {
			// The constructor's order is profile, request text, id, data; it is reordered here
			// into the parent's id, response, profile, request text order.
			super(authRequestId, adosData, cid, fido, null, null, null);
			this.adosDataAuthenticated = adosDataAuthenticated;
		}

		@Override
		protected void onCancelled() {
			mSendAdosDataTask = null;

			showProgress(false);
		}

		@Override
		protected void onPostExecute(final ServerOperationResult<ValidateTransactionAuthResponse> result) {

			mSendAdosDataTask = null;
			// The server's response and code go back to the SDK, which then continues the
			// authentication.
			if (result.isSuccessful()) {
				adosDataAuthenticated.onServerAuthenticateComplete(
						result.getResponse().getFidoAuthenticationResponse(),
						result.getResponse().getFidoResponseCode().shortValue());
			} else {
				// Set before cancelling, so the USER_CANCELLED failure that follows is not shown
				// on top of this error.
				mServerError = true;
				getCurrentFidoOperation().cancelAuthenticationUI();

				// Handle session timeout robustly
				if (isSessionExpiredOrUnknown(result.getError().getCode())) {
					finish();
				} else {
					endProgressWithError(result.getError().getMessage());
				}
			}
		}
	}


	/**
	 * Only the create and validation tasks count; server-data and cancel tasks do not block a new
	 * attempt.
	 */
	protected boolean isAnAsyncTaskRunning() {
		return mCreateTransactionAuthRequestTask != null || mValidateTransactionAuthTask != null;
	}

	/**
	 * Sends a server-side cancel for one request id; the result is built but not handled after
	 * completion.
	 */
	public class TransactionCancelTask extends AsyncTask<Void, Void, ServerOperationResult<CancelTransactionResponse>> {

		String tid;

		public TransactionCancelTask(String tid) {
			super();
			this.tid = tid;
		}

		public String getTid() {
			return tid;
		}

		@Override
		protected ServerOperationResult<CancelTransactionResponse> doInBackground(Void... params) {
			// Both error kinds are wrapped like the other tasks, so doInBackground does not throw
			// them.
			ServerOperationResult<CancelTransactionResponse> result = null;
			try {
				CancelTransactionResponse rsp = getRelyingPartyComms().cancelTransaction(getTid(), false);
				result = new ServerOperationResult<>(rsp);
			} catch (ServerError se) {
				result = new ServerOperationResult<>(se.getError());
			} catch (CommunicationsException e) {
				result = new ServerOperationResult<>(e.getError());
			}

			return result;
		}
	}


	/**
	 * Back is ignored while authentication is in progress, so the screen cannot close under a
	 * pending flow.
	 */
	@Override
	public void onBackPressed() {
		// If in the process of validating then disable back
		if (!mAuthenticationInProgress) {
			super.onBackPressed();
		}
	}

	/**
	 * The action-bar home button closes the screen directly without sending a cancel to the
	 * server.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle the back button when in the action bar.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows or hides the progress UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void showProgress(final boolean show) {
		// Visibility is set at once and again when the alpha animation ends, so the final state
		// follows show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mProgressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Logs the message, then shows it through the parent's error-exit dialog.
	 */
	protected void endProgressWithError(String errorMessage) {
		showProgress(false);
		Log.e("@@TRSERR", errorMessage);
		displayErrorExit(errorMessage);
	}

	/**
	 * Variant that passes the error code to the dialog and does not log.
	 */
	protected void endProgressWithError(String errorMessage, int errorCode) {
		showProgress(false);
		displayErrorExit(errorMessage, errorCode);
	}

	/**
	 * Shows the completion text and result view and keeps the screen open; tapping the text closes
	 * it.
	 */
	void actionInBandTest(String actionDetails) {
		TextView tv = findViewById(R.id.textView);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv.setText(R.string.inband_fido_test_complete);

		findViewById(R.id.inband_fido_test_result).setVisibility(View.VISIBLE);
	}



	/**
	 * Opens the ID card screen with the card number and expiry from the content. Forwarding the
	 * result makes the new screen answer this activity's caller before this one finishes.
	 */
	void actionVIDCard(String cardDetails) {
		// The content must be JSON with cardNumber and expirationDate. If it is malformed or a key
		// is missing, nothing starts, the error is shown and this activity stays open.
		try {
			JSONObject jsonObj = new JSONObject(cardDetails);
			Intent intent = new Intent(this, VirtualIDcardActivity.class);
			intent.putExtra("CVV", "0000");
			intent.putExtra("CardNo", jsonObj.getString("cardNumber"));
			intent.putExtra("EXP", jsonObj.getString("expirationDate"));
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
		} catch (JSONException err) {
			displayError(err.getMessage());
		}
	}

	/**
	 * Same as actionVIDCard but opens the virtual card screen; malformed content shows the parse
	 * error and keeps this screen open.
	 */
	void actionVCard(String cardDetails) {
		try {
			JSONObject jsonObj = new JSONObject(cardDetails);
			Intent intent = new Intent(this, VirtualcardActivity.class);
			intent.putExtra("CVV", "0000");
			intent.putExtra("CardNo", jsonObj.getString("cardNumber"));
			intent.putExtra("EXP", jsonObj.getString("expirationDate"));
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
		} catch (JSONException err) {
			displayError(err.getMessage());
		}
	}

	/**
	 * Opens the boarding pass screen with the card number and forwards the result before
	 * finishing.
	 */
	void actionBoardingPass(String jsonDetails) {
		try {
			// The content must be JSON with cardNumber. If it is malformed, no screen is started and
			// the error is shown.
			JSONObject jsonObj = new JSONObject(jsonDetails);

			Intent intent = new Intent(this, VirtualBoardingPassActivity.class);
			intent.putExtra("CardNo", jsonObj.getString("cardNumber"));
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);

			finish();
		} catch (JSONException err) {
			displayError(err.getMessage());
		}
	}

	/**
	 * Joins the server environment and the token with a hyphen, so environment "abc" and token
	 * "123" give "abc-123". The expiry is passed as is, and the environment extra is set to null
	 * explicitly. A missing key shows the parse error.
	 */
	void actionNewDeviceCode(String jsonDetails) {
		try {
			JSONObject jsonObj = new JSONObject(jsonDetails);

			String deviceCode = jsonObj.getString("deviceToken");
			String deviceCodeCidServerEnv = CoreApplication.getCidServerEnv();
			deviceCode = String.format("%s-%s", deviceCodeCidServerEnv, deviceCode);

			Intent intent = new Intent(this, DeviceCodeActivity.class);
			intent.putExtra("deviceToken", deviceCode);
			intent.putExtra("expiryDate", jsonObj.getString("expiryDate"));
			intent.putExtra("deviceTokenCidEnv", (String)null);

			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);

			finish();
		} catch (JSONException err) {
			displayError(err.getMessage());
		}
	}

	protected void actionResetPwd(String actionDetails) {

	}
	protected void actionCreateBillPay(String jsonDetails) {

	}

	protected void actionCreatePayee(String jsonDetails) {

	}

	protected void actionXferMoney(String jsonDetails) {

	}


	/**
	 * Shows a completion message with an icon instead of opening another screen.
	 */
	protected void actionMyOrder(String jsonDetails) {
		displayMessageWithIcon("Your Order is complete", "MY ORDER", R.drawable.paid, true);
	}


	/**
	 * Every result goes to all three chooser objects. A returned screen whose data carries status
	 * "CANCEL" also triggers a server cancel; null data is treated as no status.
	 */
	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data
	) {
		super.onActivityResult(requestCode, resultCode, data);

		// Process the activity results. If they are not for us then nothing happens.
		mAuthenticatorChooser.processActivityResult(requestCode, resultCode, data);
		mUserAccountChooser.processActivityResult(requestCode, resultCode, data);
		mTransactionDisplayer.processActivityResult(requestCode, resultCode, data);

		String status = data != null ? data.getStringExtra("status") : null;
		if ( status != null && status.equals("CANCEL")) {
			// Uses the request id recorded when the regular path started the authentication.
			new TransactionCancelTask(mAuthRequestId).execute();
		}
	}
}
