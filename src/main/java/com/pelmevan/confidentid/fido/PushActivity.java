/*
 * Drives one push-notified transaction through FIDO UAF authentication on an Android screen.
 * onCreate reads the transaction from the launching intent and may switch the server environment
 * through getServerConfig. It then either waits for the user to tap the transaction row or, when
 * the SDK still needs initialising, initialises it, discovers authenticators and starts without a
 * tap. CreateAuthRequestPushTask fetches the server's authentication request and hands it to the
 * SDK, whose AuthCallback routes choosers, transaction display and ADoS posts back into this
 * activity. The SDK's response is validated by ValidateTransactionAuthTask, whose server verdict
 * goes back to the SDK; user cancels and fraud reports reach the server through
 * TransactionCancelTask, which closes the screen, and onDestroy puts back the app id and
 * environment saved earlier.
 */
package com.pelmevan.confidentid.fido;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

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
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.fido.client.sdk.ui.UserAccountChooser;
import com.qualevik.sdk.authenticator.util.BusyIndicator;
import com.pelmevan.confidentid.fido.ados.CertificateAccessor;
import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import com.pelmevan.confidentid.fido.model.CancelTransactionResponse;
import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuth;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuthResponse;
import com.pelmevan.confidentid.fido.uaf.UafServerResponseCodes;
import com.pelmevan.confidentid.fido.ui.CTextView;

import java.io.IOException;
import java.text.DateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/* Authenticate a transaction using the FIDO UAF native client.
*  Main use is for Push notifications from CIDM */
public class PushActivity extends BaseActivity
{
    private static final String TAG = PushActivity.class.getSimpleName ();
    /**
     * AAIDs starting with this prefix are treated as the app's own authenticators; any other
     * prefix flags an external client in retrieveAvailableAuthenticatorAaids.
     */
    private static final String DAON_AUTHENTICATOR_VENDOR_CODE = "D409";
    /**
     * Holds the running auth-request task; its onPostExecute clears it again.
     */
    private CreateAuthRequestPushTask mCreateAuthRequestPushTask = null;
    private ValidateTransactionAuthTask mValidateTransactionAuthTask = null;
    /**
     * The server's answer for this transaction; its authentication request id is reused by the
     * validation, ADoS and user-cancel tasks, so those can only run after
     * CreateAuthRequestPushTask succeeded.
     */
    private CreateAuthRequestResponse mCreateAuthRequestPushResponse;
    private UserAccountChooser mUserAccountChooser;
    private CidCustomAuthenticatorChooser mAuthenticatorChooser;
    private MyCustomTransactionDisplayer mTransactionDisplayer;
    /**
     * Distinct request codes handed to the three chooser helpers; onActivityResult passes every
     * result, with its code, to all three.
     */
    private static final int REQ_CODE_CHOOSE_AUTHENTICATOR = 10;
    private static final int REQ_CODE_CHOOSE_ACCOUNT = 11;
    private static final int REQ_CODE_DISPLAY_TRANSACTION = 12;

    // Progress UI references
    private View mProgressView;
    /**
     * Id from the push intent, sent to the server when the auth request is created.
     */
    private String transaction_id;

    /**
     * True when the SDK was already initialised at onCreate; false means this activity initialised
     * it, so a completed validation opens IntroActivity before finishing.
     */
    private boolean isInitialised;

    private SendAdosDataTask mSendAdosDataTask = null;
    // Kept so that a failed ADoS post can end the authentication; the cancel it causes is then not the user's.
    private IUafCancellableClientOperation mAuthOperation;
    /**
     * Set when an ADoS post fails, so the SDK's following user-cancelled failure is not reported
     * to the server as a user cancel.
     */
    private boolean mServerError;
    private TransactionCancelTask mTransactionCancelTask = null;
    
    /**
     * Tappable transaction row that starts the auth request; hidden after the first tap.
     */
    LinearLayout layoutOOB;
    /**
     * Shows a status message when the server reports the transaction is no longer pending.
     */
    TextView tvTransStat;
    /**
     * Request id of a pending auth request; the FRAUD and CANCEL results in onActivityResult send
     * it, and it is still null before CreateAuthRequestPushTask succeeds.
     */
    String mAuthRequestId;
    /**
     * True when opened from the pending list; such openings skip the arrival vibration.
     */
    Boolean isFromViewPendings = false;

    /**
     * Values in force before this push switched them, put back in onDestroy; savePrevFidoAppId is
     * captured only on the SDK-initialisation path and is otherwise still null there.
     */
    String savePrevFidoAppId = null;
    String savePrevCidEnv = null;
    String savePrevCidRPurl = null;


    private String getAdosRootCert() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean useAlternateRootCerts = sharedPrefs.getBoolean("pref_alt_ados_root_cert_provided", false);
        if (useAlternateRootCerts) {
            CertificateAccessor accessor = new CertificateAccessor();
            return accessor.getCertificateBase64String(this);
        } else {
            return getString(R.string.default_ados_root_cert);
        }
    }

    public PushActivity ()
    {
        super ();
        isInitialised = true;
    }

    /**
     * One callback instance serves every authenticate call this activity makes.
     */
    private AuthenticationCallback pushAuthenticationCallback = new AuthCallback ();

    /**
     * Set when the user cancels inside the SDK; onResume sends the server cancel once this
     * activity is in the foreground again, then clears the flag.
     */
    boolean do_cancel = false;

    /**
     * Bridges SDK authentication events to this activity: chooser and display requests go to the
     * helper objects built in onCreate, and data bound for the server go to async tasks.
     */
    private class AuthCallback extends AuthenticationCallback
    {
        @Override
        public void chooseAuthenticator (Authenticator[][] authenticators, IChooseAuthenticatorCallback chooseAuthenticatorCallback)
        {
            mAuthenticatorChooser.chooseAuthenticator (authenticators, chooseAuthenticatorCallback);
        }

        @Override
        public void chooseAccount (AccountInfo[] accounts, IChooseAccountCallback chooseAccountCallback)
        {
            mUserAccountChooser.chooseAccount (accounts, chooseAccountCallback);
        }

        @Override
        public void displayTransaction (Transaction transaction, final IDisplayTransactionCallback displayTransactionCallback)
        {
            Log.d (TAG, "In PushActivity displayTransaction");
            mTransactionDisplayer.displayTransaction (transaction, displayTransactionCallback);
        }
        
        @Override
        public void onPagedUIAuthenticatorsReady (PagedUIAuthenticators pagedUIAuthenticators)
        {
        }

        /**
         * Sends the SDK's signed response together with the server's request id for validation;
         * the outcome is handled in ValidateTransactionAuthTask.onPostExecute.
         */
        @Override
        public void onUafAuthenticationComplete (String fidoAuthenticationResponse)
        {
            showProgress (false);
            Log.d (TAG, "In PushActivity onUafAuthenticationComplete");
            mValidateTransactionAuthTask = new ValidateTransactionAuthTask (
                    mCreateAuthRequestPushResponse.getAuthenticationRequestId(), fidoAuthenticationResponse);
            mValidateTransactionAuthTask.execute ((Void) null);
        }

        /**
         * Three outcomes: any non-cancel error ends with an error message; a user cancel queues a
         * server cancel; a cancel forced by a failed ADoS post does nothing more, since
         * SendAdosDataTask already showed the server's error.
         */
        @Override
        public void onUafAuthenticationFailed (Error error)
        {
            showProgress (false);
            Log.d (TAG, "In PushActivity onUafAuthenticationFailed");
            // For example message Timeout with code 5 gives "Timeout [code=5]".
            String errorMsg = String.format ("%s [code=%d]", error.getMessage (), error.getCode ());
            if (error.getCode () != Error.USER_CANCELLED.getCode ())
                displayErrorExit (errorMsg);
            else if (!mServerError)
                do_cancel = true;

            // Only logs; on the initialisation path it also sets isInitialised back to true, so a
            // later validation in this activity would finish instead of opening IntroActivity.
            if (isInitialised)
            {
               Log.d (TAG, "PushActivity exit finish");
            }
            else
            {
                isInitialised = true;
                Log.d (TAG, "PushActivity exit intent");
            }
        }

        @Override
        public void onChooseBackupAuthenticator (BackupAuthenticatorInfo backupAuthenticatorInfo)
        {
        }

        /**
         * The SDK waits on adosDataAuthenticated, which SendAdosDataTask calls only when the post
         * succeeds.
         */
        @Override
        public void onServerData (String adosData, IServerDataAuthenticateCallback adosDataAuthenticated)
        {
            Log.d (TAG, "PushActivity onServerData");
            mSendAdosDataTask = new SendAdosDataTask (mCreateAuthRequestPushResponse
                    .getAuthenticationRequestId (), adosData, adosDataAuthenticated);
            mSendAdosDataTask.execute ();
        }

    }

    /**
     * Reports a plain, non-fraud cancel for the current auth request; TransactionCancelTask hides
     * the spinner again as soon as it starts and finishes the activity when the server answers,
     * whatever the result.
     */
    void doCancel ()
    {
        showProgress (true);
        Toast.makeText (this, R.string.uaf_error_user_cancelled, Toast.LENGTH_LONG).show ();


        mTransactionCancelTask = new TransactionCancelTask (mCreateAuthRequestPushResponse.getAuthenticationRequestId(),
                false);
        mTransactionCancelTask.execute ();
    }

    /**
     * Clears the spinner first, then shows the message through displayError.
     */
    protected void endProgressWithError (String errorMessage)
    {
        showProgress (false);
        displayError (errorMessage);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_push);
        Log.d (TAG, "PushActivity onCreate");

        ActionBar aBar = getSupportActionBar ();
        aBar.setDisplayHomeAsUpEnabled (true);
        Drawable bg = getResources ().getDrawable (R.drawable.silver_top);
        aBar.setBackgroundDrawable (bg);
        aBar.setTitle (R.string.display_title);

        // Each helper gets this activity and its own request code, so the screens it launches
        // report back through onActivityResult.
        mAuthenticatorChooser = new CidCustomAuthenticatorChooser (this, REQ_CODE_CHOOSE_AUTHENTICATOR);
        mUserAccountChooser = new UserAccountChooser (this, REQ_CODE_CHOOSE_ACCOUNT);
        mTransactionDisplayer = new MyCustomTransactionDisplayer (this, REQ_CODE_DISPLAY_TRANSACTION);

        Intent intent = getIntent ();
        String title = intent.getStringExtra ("description");
        transaction_id = intent.getStringExtra ("transaction_id");
        String trcode = intent.getStringExtra ("transaction_request_id");

        String cidenv = intent.getStringExtra ("pushCidEnv");

        // Saved before getServerConfig can replace them, so onDestroy can restore the environment.
        savePrevCidEnv = CoreApplication.getCidServerEnv ();
        savePrevCidRPurl = CoreApplication.getCidServerRPUrl ();

        // Only a push naming an environment fetches its config; the busy dialog stays up until the
        // network answer arrives.
        if (cidenv != null)
            getServerConfig (cidenv, true);

        isFromViewPendings = intent.getBooleanExtra ("fromViewPendings", false);

        CTextView descriptionView = findViewById(R.id.push_item_description);
        // The title is bolded and the transaction request id follows on a new line, written as
        // HTML markup.
        descriptionView.setText (String.format ("<b>%s</b><br>Id: %s", title, trcode));

        tvTransStat = findViewById (R.id.trans_status);

        mProgressView = findViewById (R.id.push_progress);

        // When the SDK isn't ready, the transaction starts without a tap: initialise, then
        // FindFidoAuthenticators discovers authenticators and creates the auth request.
        if (!isUafInitialised ())
        {
            isInitialised = false;
            Log.d (TAG, "PushActivity Fido not initialised");
            Bundle uafParams = new Ntvfuncs().sdkParm(this, null);
            // Captured before any setAppId call in this activity so onDestroy can restore it.
            savePrevFidoAppId = CoreApplication.getAppId();
            BaseActivity.getFidoUaf ().initialise (uafParams, new CustomCaptureFragmentFactory (),
                new IUafInitialiseCallback()
                {
                    public void onUafInitialiseComplete ()
                    {
                        Log.d (TAG, "PushActivity onUafInitialiseComplete");
                        setIsUafInitialised (true);
                        new FindFidoAuthenticators ().execute ();
                    }

                    // Initialisation failure closes the screen; no auth request is made.
                    public void onUafInitialiseFailed (int uafErrorCode, String uafErrorMessage)
                    {
                        Log.d (TAG, "PushActivity onUafInitialiseFailed");
                        finish ();
                        return;
                    }
                });
        }

        // Returning here skips wiring the row's click listener, so the transaction cannot be
        // started by a tap; the dialog's OK closes the screen.
        if (CoreApplication.isVPNActive (this))
        {
            AlertDialog.Builder alertDialogB = new AlertDialog.Builder (this);
            alertDialogB.setTitle ("Error");
            alertDialogB.setMessage ("VPN proxy has been detected. Please disconnect VPN and try again.");
            alertDialogB.setPositiveButton ("OK", new DialogInterface.OnClickListener ()
                    {
                        public void onClick (DialogInterface dialog, int id)
                        {
                            dialog.cancel ();
                            finish ();
                        }
                    });
            AlertDialog alertDialogAndroid = alertDialogB.create ();
            alertDialogAndroid.show ();
            return;
        }

        // The row is hidden on the first tap so a second tap cannot start another request while
        // one is running.
        layoutOOB = findViewById (R.id.layout_oobtransaction);
        layoutOOB.setOnClickListener (new View.OnClickListener ()
        {
            public void onClick (View view)
            {
                showProgress (true);
                mCreateAuthRequestPushTask = new CreateAuthRequestPushTask (transaction_id);
                mCreateAuthRequestPushTask.execute ((Void) null);
                layoutOOB.setVisibility (View.INVISIBLE);
            }

        });
    }

    /**
     * Restores the saved app id and re-fetches the previous environment's config without a busy
     * dialog, undoing what onCreate and CreateAuthRequestPushTask changed.
     */
    @Override
    protected void onDestroy ()
    {
        /* This piece of code ensures that we get back our previous values */
        CoreApplication.setAppIdByRPSA (savePrevFidoAppId);
        getServerConfig (savePrevCidEnv, false);

        super.onDestroy ();
    }

    /**
     * Every result is offered to all three helpers; a status extra then decides whether the server
     * also hears about the transaction. FRAUD is tested first, so a status containing both words
     * is reported as fraud; any other status, or no data, sends nothing.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult (requestCode, resultCode, data);

        mAuthenticatorChooser.processActivityResult (requestCode, resultCode, data);
        mUserAccountChooser.processActivityResult (requestCode, resultCode, data);
        mTransactionDisplayer.processActivityResult (requestCode, resultCode, data);

        String stat = data != null ? data.getStringExtra ("status") : null;
        if (stat != null)
        {
            if (stat.contains ("FRAUD"))
            {
                new TransactionCancelTask (mAuthRequestId, true).execute ();
            }
            else if (stat.contains ("CANCEL"))
            {
                new TransactionCancelTask (mAuthRequestId, false).execute ();
            }
        }

    }

    @Override
    protected  void onPostCreate (Bundle savedInstanceState)
    {
        super.onPostCreate (savedInstanceState);

        // Vibrates only for a fresh push; opening from the pending list is silent.
        if (!isFromViewPendings)
            // vibrate for 1/2 a second
            vibrate (500);
    }

    /**
     * The flag is cleared before doCancel so a later resume cannot send a second cancel.
     */
    @Override
    protected void onResume ()
    {
        super.onResume ();
        Log.d (TAG, "PushActivity onResume");
        if (do_cancel)
        {
            do_cancel = false;
            doCancel ();
        }
    }

    /**
     * The up arrow just closes the screen; no server cancel is sent.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            finish ();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Asks the server for the FIDO authentication request of one transaction off the UI thread
     * and, on success, starts SDK authentication with it.
     */
    public class CreateAuthRequestPushTask extends AsyncTask <Void, Void, ServerOperationResult<CreateAuthRequestResponse>>
    {
        private String id;

        CreateAuthRequestPushTask (String id)
        {
            this.id = id;
        }

        @Override
        protected ServerOperationResult<CreateAuthRequestResponse> doInBackground(Void... params)
        {
            // Server and communication failures both become an error result instead of an
            // exception, so onPostExecute only needs isSuccessful.
            ServerOperationResult<CreateAuthRequestResponse> operationResult;
            try
            {
                Log.d (TAG, "In CreateAuthRequestPushTask doInBackground");
                CreateAuthRequestResponse response = getRelyingPartyComms ().createAuthRequestPush (id);
                operationResult = new ServerOperationResult<> (response);
            }
            catch (ServerError e)
            {
                operationResult = new ServerOperationResult<>(e.getError ());
            }
            catch (CommunicationsException e)
            {
                operationResult = new ServerOperationResult<>(e.getError ());
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(ServerOperationResult<CreateAuthRequestResponse> result)
        {
            showProgress(false);
            mCreateAuthRequestPushTask = null;
            Log.d (TAG, "In CreateAuthRequestPushTask onPostExecute");
            if (result.isSuccessful())
            {
                Log.d (TAG, "In CreateAuthRequestPushTask onPostExecute success");
                mCreateAuthRequestPushResponse = result.getResponse();

                String stat = mCreateAuthRequestPushResponse.getAuthRequestStatus();

                // Any status other than PENDING, in any letter case, means the transaction is
                // already settled and the screen closes; a null status is treated as pending.
                if (stat != null && stat.compareToIgnoreCase ("PENDING") != 0)
                {
                    tvTransStat.setText ("Transaction is already complete.");
                    finish ();
                    return;
                }

                mAuthRequestId = mCreateAuthRequestPushResponse.getAuthenticationRequestId ();

                // CoreApplication's app id is set from the request here; onDestroy restores the
                // value saved earlier.
                CoreApplication.setAppId(mCreateAuthRequestPushResponse.getFidoAuthenticationRequest());
                
                final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences (getApplicationContext());

                // Default filter; pref_native_logon_always narrows it to UnregisteredEmbedded,
                // read fresh each time so a changed setting applies to the next transaction.
                IFidoSdk.AuthenticatorFilter authenticatorFilter = IFidoSdk.AuthenticatorFilter.Unregistered;

                
                //  Be sure that latest shared pref setting is respected
                
                final boolean forceEmbeddedAuthentication = sharedPrefs.getBoolean("pref_native_logon_always", false);

                if (forceEmbeddedAuthentication) {
                    authenticatorFilter = IFidoSdk.AuthenticatorFilter.UnregisteredEmbedded;
                }

                //  Set authenticatorChoiceUI value explicitly to be standard
                BaseActivity.getFidoUaf ().setAuthenticatorChoiceUI (IFidoSdk.AuthenticatorChoiceUI.Standard);

                // The returned handle is kept so a failed ADoS post can cancel the SDK's UI.
                mAuthOperation = getFidoUaf ().authenticate (result.getResponse().getFidoAuthenticationRequest(),
                        authenticatorFilter, pushAuthenticationCallback);
                
            }
            else
            {
                Log.d (TAG, "In CreateAuthRequestPushTask onPostExecute not success");
                // The server's error is shown through displayErrorExit and the SDK is never
                // started.
                displayErrorExit (result.getError ().getMessage ());
            }
        }

    }


    /**
     * Represents an asynchronous task used to validate the response.
     */
    public class ValidateTransactionAuthTask extends AsyncTask <Void, Void,
            ServerOperationResult<ValidateTransactionAuthResponse>>
    {
        /**
         * Request body filled once in the constructor; SendAdosDataTask reuses it with ADoS data
         * in the response field.
         */
        private final ValidateTransactionAuth validateTransactionAuth = new ValidateTransactionAuth();

        ValidateTransactionAuthTask (String authRequestId, String fidoResponse)
        {
            validateTransactionAuth.setAuthenticationRequestId(authRequestId);
            validateTransactionAuth.setFidoAuthenticationResponse(fidoResponse);
        }

        public ValidateTransactionAuth getValidateTransactionAuth()
        {
            return validateTransactionAuth;
        }

        /**
         * Clears the activity's reference so a cancelled task is not taken as still running.
         */
        @Override
        protected void onCancelled() {
            mValidateTransactionAuthTask = null;
        }

        @Override
        protected ServerOperationResult<ValidateTransactionAuthResponse> doInBackground (Void... params)
        {
            ServerOperationResult<ValidateTransactionAuthResponse> operationResult;
            try
            {
                ValidateTransactionAuthResponse validateTransactionAuthResponse = getRelyingPartyComms ().
                        validateTransactionAuthRequest (getValidateTransactionAuth());
                operationResult = new ServerOperationResult<> (validateTransactionAuthResponse);
            }
            catch (ServerError e)
            {
                operationResult = new ServerOperationResult<> (e.getError());
            }
            catch (CommunicationsException e)
            {
                operationResult = new ServerOperationResult<> (e.getError());
            }
            return operationResult;
        }

        /**
         * The server's verdict always goes back to the SDK: on success the server's own response
         * and code, on failure the response this task sent, paired with INTERNAL_SERVER_ERROR.
         */
        @Override
        protected void onPostExecute (ServerOperationResult<ValidateTransactionAuthResponse> result)
        {
            mValidateTransactionAuthTask = null;
            if (result.isSuccessful ())
            {
                getFidoUaf ().notifyUafResult (result.getResponse ().getFidoAuthenticationResponse(),
                        result.getResponse ().getFidoResponseCode ().shortValue (), new INotifyUafResultCallback()
                {
                    @Override
                    public void onExpiryWarning(ExpiryWarning[] expiryWarnings)
                    {
                        Log.d (TAG, "In validation onExpiryWarning");
                        // One paragraph per warning, separated by blank lines, then the
                        // re-register line; two warnings give A's expiry sentence, a blank line,
                        // B's, a blank line, and "Please register again."
                        StringBuilder sb = new StringBuilder();
                        boolean first = true;
                        for (ExpiryWarning warning : expiryWarnings)
                        {
                            if (!first)
                            {
                                sb.append("\n\n");
                            }
                            sb.append("The registration with ");
                            sb.append(warning.getAuthenticator().getTitle());
                            sb.append(" will expire on ");
                            // This date format is the native system's, not the library's.
                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, getResources().getConfiguration().locale);
                            sb.append(dateFormat.format(warning.getExpiryDate()));
                            sb.append(".");
                            first = false;
                        }
                        sb.append("\n\nPlease register again.");

                        AlertDialog.Builder b = new AlertDialog.Builder(PushActivity.this);
                        b.setMessage (sb.toString());
                        // Accept only dismisses the dialog; nothing else is done.
                        b.setPositiveButton ("Accept", new DialogInterface.OnClickListener ()
                        {
                            public void onClick (DialogInterface dialog, int id)
                            {
                            }
                        });
                        AlertDialog alert = b.create ();
                        alert.show ();
                    }
                });

                // Only OPERATION_COMPLETED shows success and closes the screen; any other code
                // leaves the activity open after the SDK has been given that code.
                if (result.getResponse().getFidoResponseCode() == UafServerResponseCodes.OPERATION_COMPLETED)
                {
                    Toast.makeText (PushActivity.this, R.string.transaction_validation_success,
                        Toast.LENGTH_LONG).show ();

                    // A pre-initialised SDK just returns to the previous screen; otherwise
                    // IntroActivity is opened first so the user doesn't land outside the app.
                    if (isInitialised)
                    {
                        finish (); // Normal case
                    }
                    else
                    {
                        // We get here if Fido had to be initialised
                        Intent intent = new Intent (PushActivity.this, IntroActivity.class);
                        startActivity (intent);
                        finish ();
                    }
                }
            }
            else
            {
                // Validation failed at the server or in transit, so the SDK gets the response this
                // task sent with INTERNAL_SERVER_ERROR.
                getFidoUaf ().notifyUafResult (getValidateTransactionAuth ().getFidoAuthenticationResponse(), UafServerResponseCodes.INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Reports a cancel or a fraud for one auth request and finishes the activity when the call
     * returns, whether or not the server accepted it.
     */
    public class TransactionCancelTask extends AsyncTask <Void, Void, ServerOperationResult<CancelTransactionResponse>>
    {
        String tid;
        boolean isFraud = false;

        public TransactionCancelTask (String tid, boolean isFraud)
        {
            this.tid = tid;
            this.isFraud = isFraud;
        }

        public String getTid ()
        {
            return tid;
        }

        public boolean isFraud ()
        {
            return isFraud;
        }

        @Override
        protected ServerOperationResult<CancelTransactionResponse> doInBackground (Void... params)
        {
            // doInBackground runs off the UI thread, so the spinner is hidden by posting to it.
            runOnUiThread (() -> showProgress(false));
            ServerOperationResult<CancelTransactionResponse> operationResult;
            try
            {
                CancelTransactionResponse cancelResponse = getRelyingPartyComms ()
                        .cancelTransaction (this.getTid(), isFraud ());
                operationResult = new ServerOperationResult<> (cancelResponse);
            }
            catch (ServerError e)
            {
                operationResult = new ServerOperationResult<> (e.getError());
            }
            catch (CommunicationsException e)
            {
                operationResult = new ServerOperationResult<> (e.getError());
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(ServerOperationResult<CancelTransactionResponse> result)
        {
            super.onPostExecute(result);
            finish();
        }
    }

    /**
     * Runs on FindFidoAuthenticators' background thread. Every available AAID goes into the shared
     * set, where repeats collapse; one without the vendor prefix, say ABCD#0001 next to D409 ones,
     * is enough to flag an external client, and the flag is never cleared here. The auth request
     * is then created without waiting for a tap.
     */
    protected void retrieveAvailableAuthenticatorAaids()
    {
        try
        {
            for (Authenticator authenticator : BaseActivity.getFidoUaf().discover().getAvailableAuthenticators())
            {
                String authenticatorAaid = authenticator.getAaid();
                if (!authenticatorAaid.startsWith (DAON_AUTHENTICATOR_VENDOR_CODE))
                {
                    CoreApplication.setHasExternalClient (true);
                }
                getAvailableAuthenticatorAaidsAsSet().add (authenticatorAaid);
            }

            mCreateAuthRequestPushTask = new CreateAuthRequestPushTask (transaction_id);
            mCreateAuthRequestPushTask.execute ((Void) null);
        }
        catch (UafProcessingException e)
        {
            // The error goes through runOnUiThread because this method runs on a background
            // thread; the activity then closes and no auth request is made.
            Error error = e.getError ();
            runOnUiThread (() -> displayError ("Failed to retrieve authenticators. Code: " + error.getCode () + ". Reason: " +
                    error.getMessage ()));
            finish ();
        }

    }
    /**
     * Moves the SDK's discover call off the UI thread; it returns nothing, so all follow-up
     * happens inside retrieveAvailableAuthenticatorAaids.
     */
    public class FindFidoAuthenticators extends AsyncTask <Void, Void, Void>
    {
        FindFidoAuthenticators ()
        {
        }

        @Override
        protected Void doInBackground (Void... params)
        {
            retrieveAvailableAuthenticatorAaids ();
            return null;
        }
    }

    /**
     * Reuses ValidateTransactionAuthTask's background call to post the ADOS data in the FIDO
     * response field. onPostExecute is replaced, so no result toast happens here. The SDK
     * continues only through adosDataAuthenticated; a failed post ends the authentication.
     */
    public class SendAdosDataTask extends ValidateTransactionAuthTask
    {
        /**
         * The SDK's continuation for this ADoS exchange; onPostExecute calls it only on success.
         */
        private final IServerDataAuthenticateCallback adosDataAuthenticated;

        SendAdosDataTask (String authRequestId, String adosData,
                          IServerDataAuthenticateCallback adosDataAuthenticated)
        {
            super (authRequestId, adosData);
            Log.d (TAG, "PushActivity SendAdosDataTask ...");
            this.adosDataAuthenticated = adosDataAuthenticated;
        }

        /**
         * Clears its own field, not mValidateTransactionAuthTask as the parent's version does.
         */
        @Override
        protected void onCancelled ()
        {
            mSendAdosDataTask = null;
        }

        @Override
        protected void onPostExecute (ServerOperationResult<ValidateTransactionAuthResponse> result)
        {
            Log.d (TAG, "PushActivity SendAdosDataTask onPostExecute");
            mSendAdosDataTask = null;
            // On failure the authentication is cancelled and the server's error shown.
            if (result.isSuccessful ())
            {
                // The server's answer is handed back to the SDK, which then continues the
                // authentication.
                adosDataAuthenticated.onServerAuthenticateComplete(result.getResponse().getFidoAuthenticationResponse(),
                        result.getResponse().getFidoResponseCode().shortValue());
            }
            else
            {
                mServerError = true;
                mAuthOperation.cancelAuthenticationUI ();
                displayErrorExit (result.getError ().getMessage ());
            }
        }
    }


    /**
     * Toggles the spinner between VISIBLE and GONE, so when hidden it also gives up its layout
     * space. It touches a view, so background code reaches it through runOnUiThread.
     */
    @TargetApi (Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress (final boolean show)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            mProgressView.setVisibility (show ? View.VISIBLE : View.GONE);
        }
        else
        {
            mProgressView.setVisibility (show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when the device has no vibrator. API 26 and later take a one-shot
     * VibrationEffect; older versions take the duration directly.
     */
    protected void vibrate (long duration_ms)
    {
        Vibrator v = (Vibrator) getApplicationContext().getSystemService (Context.VIBRATOR_SERVICE);

        // Vibrate for ms milliseconds
        if (v != null && v.hasVibrator ())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Vibrate for desired milliseconds
                v.vibrate (VibrationEffect.createOneShot (duration_ms, VibrationEffect.DEFAULT_AMPLITUDE));
            } else
            {
                //deprecated in API 26
                v.vibrate (duration_ms);
            }
        }
    }

    /**
     * Fetches one environment's FIDO configuration asynchronously and, on a usable answer, stores
     * the environment and its RP url in CoreApplication. The URL is the cidgwconfig property, then
     * /fidoconfig/, then the id, so base B and id E give B/fidoconfig/E. showBusyDlg marks the
     * onCreate call: only that call shows the busy dialog and reports parse errors.
     */
    void getServerConfig (final String cidenvid, final boolean showBusyDlg)
    {
        if (showBusyDlg)
            BusyIndicator.setBusy (PushActivity.this, true, "Please wait ...", false, false);

        String baseUrl = CidmNotification.getCfgProperty ("cidgwconfig", PushActivity.this);
        String urlString = baseUrl + "/fidoconfig/" + cidenvid;

        OkHttpClient client = new OkHttpClient ();
        Request request = new Request.Builder ()
                .url (urlString)
                .build ();
        Call call = client.newCall (request);
        // OkHttp calls these callbacks on a background thread, so dialogs and views are reached
        // through runOnUiThread.
        call.enqueue (new Callback ()
        {
            @Override
            public void onFailure (Call call, IOException ex)
            {
                // A network failure always ends with the service error, whether or not a busy
                // dialog was shown.
                if (showBusyDlg)
                    BusyIndicator.setNotBusy (PushActivity.this);

                runOnUiThread (() -> PushActivity.this.displayErrorExit (getResources ().getString (R.string.cid_svc_err)));
            }

            @Override
            public void onResponse (Call call, Response response) throws IOException
            {
                try
                {
                    // getString throws JSONException when "RP_url" is absent. That case, like an
                    // unreadable answer, stops the push's own lookup with the server error dialog
                    // too (not the restore in onDestroy).
                    JSONObject jsonObject = new JSONObject (response.body().string ());
                    String rp_url = jsonObject.getString ("RP_url");
                    // An empty RP url stops here; the busy dialog is cleared before the early
                    // return because the final setNotBusy is skipped.
                    if (rp_url == null || rp_url.isEmpty ())
                    {
                        if (showBusyDlg)
                            BusyIndicator.setNotBusy (PushActivity.this);
                        runOnUiThread (() -> showErrorExit ());
                        return;
                    }
                    // Only a non-empty url replaces the stored environment.
                    CoreApplication.setCidServerEnv (cidenvid, rp_url);
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                    if (showBusyDlg)
                        runOnUiThread (() -> showErrorExit ());
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                    if (showBusyDlg)
                        runOnUiThread (() -> showErrorExit ());
                }
                // Reached after success or a caught exception, so the busy dialog is cleared in
                // both cases.
                if (showBusyDlg)
                    BusyIndicator.setNotBusy (PushActivity.this);
            }
        });
    }
    /**
     * Modal server-error dialog; its OK button closes the activity.
     */
    void showErrorExit ()
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder (PushActivity.this);
        dlg.setTitle ("Server Error")
                .setMessage ("Unable to get CID Service. Please try again later. ")
                .setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener ()
                {
                    public void onClick (DialogInterface dialog, int which)
                    {
                        finish ();
                    }
                })
                .show ();
        }
    }
