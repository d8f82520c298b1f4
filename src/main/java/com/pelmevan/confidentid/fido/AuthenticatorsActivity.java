/*
 * Lets a logged-in user view, register and deregister FIDO UAF authenticators. It does this by
 * pairing server calls on AsyncTasks with callbacks from the FIDO client SDK. Registration starts
 * with CreateRegRequestTask, whose response goes to the SDK's register; the SDK then calls
 * onServerData (answered through SendAdosDataTask) and onUafRegistrationComplete (posted through
 * CreateAuthenticatorTask), and that task reports the server's verdict back to the SDK.
 * Deregistration chooses a path from the selected authenticator's status and presence, deletes or
 * fetches it on the server, then removes it locally. GetPolicyTask fetches the "regPlus" policy
 * either to enable the register button or to open ListAuthenticatorsActivity, whose result
 * triggers unlock or re-enrol. The currentAction field, the mRegistrationInProgress and
 * mServerError flags and the task fields are shared state that the tasks' completion and cancel
 * handlers reset.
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
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.fido.client.sdk.ui.UIHelper;
import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.model.AuthenticatorInfo;
import com.pelmevan.confidentid.fido.model.CreateAuthenticator;
import com.pelmevan.confidentid.fido.model.CreateAuthenticatorResponse;
import com.pelmevan.confidentid.fido.model.CreateRegRequestResponse;
import com.pelmevan.confidentid.fido.model.GetAuthenticatorResponse;
import com.pelmevan.confidentid.fido.model.GetPolicyResponse;
import com.pelmevan.confidentid.fido.model.ListAuthenticatorsResponse;
import com.pelmevan.confidentid.fido.model.PolicyInfo;
import com.pelmevan.confidentid.fido.uaf.UafServerResponseCodes;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen for managing authenticators, built on LoggedInActivity. It implements
 * IUafRegistrationExCallback so the SDK's register call can report server data, completion,
 * failure and authenticator choice back to this instance.
 */
public class AuthenticatorsActivity extends LoggedInActivity implements
                                                             IUafRegistrationExCallback
{

    /**
     * Given to the custom chooser when it is built, so the chooser can recognise its own result
     * among those passed on from onActivityResult.
     */
    private static final int REQ_CODE_CHOOSE_AUTHENTICATOR = 10;
    /**
     * Used to start ListAuthenticatorsActivity; processListAuthenticatorsActivityResult acts only
     * on results carrying this code.
     */
    private static final int REQ_CODE_LIST_AUTHENTICATORS = 11;
    private static final int REQ_CODE_REG_WITH_TABS = 12;

    /**
     * Compared with the selected authenticator's status in attemptDeregister. A match sends
     * deregistration through GetAuthenticatorTask, which fetches the server's deregistration
     * request before removing the authenticator locally.
     */
    private static final String ARCHIVED_STATUS = "ARCHIVED";

    /**
     * Created in onCreate, so it exists before any registration can reach chooseAuthenticator. It
     * also receives every activity result so it can pick out its own.
     */
    private CidCustomAuthenticatorChooser mAuthenticatorChooser;

    // Track progress of server operations since they are not cancellable
    private enum Action
    {
        NONE,        // Action complete or no action in progress
        REGISTER,    // Registering UAF authenticator
        DEREGISTER   // Deregistering UAF authenticator
    }

    /**
     * Only NONE lets attemptRegistration start a new chain. It is reset to NONE by
     * endProgressWithError, by the success and failure handlers of the deregistration callbacks,
     * and by most tasks' onCancelled. The deregistration entry points set it but never test it.
     */
    private Action currentAction = Action.NONE;

    // UI references
    private View mAuthenticatorsFormView;
    /**
     * Spinner shown in place of the form; showProgress swaps the two.
     */
    private View mProgressView;

    // Track active server calls.  They are run on background threads.  Since they are not cancellable by the user they
    // can remain running while the user navigates around the app.
    private ListAuthenticatorsTask mListAuthenticatorsTask = null;
    /**
     * Each task field is assigned when its task starts and set back to null in that task's
     * onPostExecute or onCancelled, so a non-null value means the call is still running.
     */
    private GetAuthenticatorTask mGetAuthenticatorTask = null;
    private DeregisterAuthenticatorTask mDeregisterAuthenticatorTask = null;
    private CreateAuthenticatorTask mCreateAuthenticatorTask = null;
    private CreateRegRequestTask mCreateRegRequestTask = null;
    private SendAdosDataTask mSendAdosDataTask = null;
    /**
     * Set to true by SendAdosDataTask when the server rejects the data, just before it cancels the
     * SDK UI. onUafRegistrationFailed then treats the USER_CANCELLED error that follows as already
     * reported. CreateRegRequestTask clears it at the start of each registration.
     */
    private boolean mServerError;
    /**
     * True from attemptRegistration until the server result is handled or the SDK reports failure.
     * While it is set, onBackPressed ignores the back key.
     */
    private boolean mRegistrationInProgress;
    /**
     * Only the list button's policy fetch is stored here, so the fetch started in onCreate never
     * blocks that button. Null means a list request may start.
     */
    private GetPolicyTask mGetPolicyTask = null;

    /**
     * Holds the server's registration request. onServerData and onUafRegistrationComplete both
     * read its request id, so it must be assigned before register is called. CreateRegRequestTask
     * assigns it just before the call.
     */
    private CreateRegRequestResponse mCreateRegRequestResponse;

    /**
     * Serialises TransferAuthenticator arrays into Intent extras for ListAuthenticatorsActivity,
     * and parses the chosen entry back.
     */
    private Gson gson = new Gson();

    /**
     * Set by a list-row click or by the adapter's deregistration listener. attemptDeregister reads
     * it, and so do the deregistration tasks' doInBackground methods on worker threads.
     */
    private AuthenticatorInfo selectedAuthenticationInfo;
    /**
     * Null until a GetPolicyTask succeeds. After that, successful registration and local
     * deregistration re-run the register-button check with its policy.
     */
    PolicyInfo policyInfo = null;


    /**
     * Remove authenticators that belong to another device.
     *
     * @param authList    Array of AuthenticatorInfo objects.
     * @return  Array of AuthenticatorInfo objects with removed authenticators.
     */
    private AuthenticatorInfo[] removeAuthenticatorsNotOnThisDevice(AuthenticatorInfo[] authList) {
        // ANDROID_ID can be null or empty. In that case every authenticator that carries a
        // correlation id is kept. Example: with device id "abc" and entries whose ids are "abc",
        // "xyz" and empty, the first and third are kept and the second is dropped.
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        List<AuthenticatorInfo> authenticatorInfos = new ArrayList<>();

        for (AuthenticatorInfo authInfo : authList) {
            // Entries with a missing or empty correlation id pass straight through and are never
            // filtered by device.
            if(authInfo.getDeviceCorrelationId() != null && !authInfo.getDeviceCorrelationId().isEmpty()) {
                // If the device ID is null or empty then keep all "private" authenticators
                if (deviceId != null && !deviceId.isEmpty()) {
                    if (deviceId.equals(authInfo.getDeviceCorrelationId())) {
                        // Only entries matching this device are marked present. The other kept
                        // entries keep their existing present flag, and attemptDeregister reads
                        // that flag to choose its path.
                        authInfo.setPresentOnDevice(true);
                        authenticatorInfos.add(authInfo);
                    }
                } else {
                    authenticatorInfos.add(authInfo);
                }
            } else {
                // If we have no device id for this public authenticator just add it
                authenticatorInfos.add(authInfo);
            }
        }

        // The kept entries stay in their original order.
        return authenticatorInfos.toArray(new AuthenticatorInfo[authenticatorInfos.size()]);
    }

    /**
     * The status check comes first, so an archived authenticator always gets the inactive-path
     * dialog, whatever is installed locally. For an active one, a locally known aaid that is also
     * marked present goes straight to deregistration with no dialog. A known aaid not marked
     * present, or an aaid this device doesn't have, each gets its own confirmation dialog first.
     * Requires selectedAuthenticationInfo to be set.
     */
    protected void attemptDeregister()
    {
        if (selectedAuthenticationInfo.getStatus().equals(ARCHIVED_STATUS))
        {
            requestDeregOfInactiveAuth();
        }
        else if (hasAuthenticator(selectedAuthenticationInfo.getAaid()))
        {
            if (selectedAuthenticationInfo.isPresentOnDevice())
            {
                deregActiveAuthPresent();
            }
            else
            {
                requestDeregOfActiveAuthPresent();
            }
        }
        else
        {
            requestDeregOfActiveAuthNotPresent();
        }
    }

    /**
     * Starts the registration chain: server request, then the SDK's register, then its callbacks,
     * then CreateAuthenticatorTask.
     */
    protected void attemptRegistration()
    {
        // make sure we're not still processing something
        if (currentAction != Action.NONE)
        {
            // A registration or deregistration is already running, so this tap is ignored.
            return;
        }

        currentAction = Action.REGISTER;
        // The spinner stays up until endProgressWithError or the list refresh after success hides
        // it.
        showProgress(true);
        mCreateRegRequestTask = new CreateRegRequestTask();
        // Set before the task runs, so the back key is blocked while the server request is still
        // outstanding.
        mRegistrationInProgress = true;
        mCreateRegRequestTask.execute((Void)null);

    }

    /**
     * The SDK asks for a choice among groups of authenticators. The chooser shows its UI and
     * receives its result through onActivityResult with REQ_CODE_CHOOSE_AUTHENTICATOR.
     */
    @Override
    public void chooseAuthenticator(Authenticator[][] authenticatorGroups,
                                    IChooseAuthenticatorCallback callback)
    {
        mAuthenticatorChooser.chooseAuthenticator(authenticatorGroups,callback);
    }

    /**
     * Copies only the aaid and registered flag of each entry, index by index, so the list can
     * travel as JSON in an Intent extra. processListAuthenticatorsActivityResult rebuilds an
     * authenticator from those two fields through UIHelper.
     */
    protected TransferAuthenticator[] convertForTransfer(AuthenticatorReg[] authList) {
        TransferAuthenticator[] transferAuthList = new TransferAuthenticator[authList.length];
        for(int i = 0; i < transferAuthList.length; i++) {
            transferAuthList[i] = new TransferAuthenticator();
            transferAuthList[i].aaid = authList[i].getAaid();
            transferAuthList[i].isRegistered = authList[i].isRegistered();
        }
        return transferAuthList;
    }

    /**
     * Deletes the authenticator on the server. DeregisterAuthenticatorTask then checks
     * hasAuthenticator to decide whether local deregistration is also needed. It runs the same
     * steps as deregActiveAuthPresent.
     */
    protected void deregActiveAuthNotPresent()
    {
        showProgress(true);
        currentAction = Action.DEREGISTER;
        mDeregisterAuthenticatorTask = new DeregisterAuthenticatorTask();
        mDeregisterAuthenticatorTask.execute((Void)null);
    }

    protected void deregActiveAuthPresent()
    {
        showProgress(true);
        currentAction = Action.DEREGISTER;
        mDeregisterAuthenticatorTask = new DeregisterAuthenticatorTask();
        mDeregisterAuthenticatorTask.execute((Void)null);
    }

    /**
     * Unlike the active paths, it fetches the authenticator's server record through
     * GetAuthenticatorTask. That record supplies the FIDO deregistration request used to remove it
     * locally.
     */
    protected void deregInactiveAuthPresent()
    {
        showProgress(true);
        currentAction = Action.DEREGISTER;
        mGetAuthenticatorTask = new GetAuthenticatorTask();
        mGetAuthenticatorTask.execute((Void)null);
    }

    /**
     * Clears currentAction so attemptRegistration accepts the next tap. It leaves
     * mRegistrationInProgress alone, so registration callers clear that flag themselves before
     * calling this.
     */
    protected void endProgressWithError(String error)
    {
        showProgress(false);
        displayError(error);
        currentAction = Action.NONE;
    }

    /**
     * With the preference "pref_list_available_authenticators" off (false by default), only
     * registered entries are returned; with it on, the same array comes back unchanged. Example:
     * three matches with one registered give an array of one when the preference is off. Titles
     * are edited in place on every entry in that mode, including the unregistered ones that are
     * dropped.
     */
    protected AuthenticatorReg[] filterMatchingAuthenticators(AuthenticatorReg[] authList) {
         // Check if listing of non-registered authenticators is allowed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(!prefs.getBoolean("pref_list_available_authenticators",false)) {
            // Only list registered authenticators
            List<AuthenticatorReg> registeredAuthenticators = new ArrayList<>();
            for (AuthenticatorReg authenticatorReg : authList) {
                // Strip "Daon" from the title shown to the user
                authenticatorReg.setTitle(authenticatorReg.getTitle().replaceAll("Daon", ""));
                if (authenticatorReg.isRegistered()) {
                    registeredAuthenticators.add(authenticatorReg);
                }
            }
            authList = registeredAuthenticators.toArray(new AuthenticatorReg[registeredAuthenticators.size()]);
        }

        return authList;
    }

    /**
     * The null check stops repeated taps from starting parallel policy fetches. The task opens the
     * list screen on success and clears the field when it finishes.
     */
    protected void listRegisteredAuthenticators()
    {
        //Triggers server call to obtain policy information, BEFORE presenting authenticators.
        if( mGetPolicyTask == null ) {
            showProgress(true);
            mGetPolicyTask = new GetPolicyTask("regPlus", false);
            mGetPolicyTask.execute();
        }
    }

    /**
     * Used when the server has deleted an authenticator that this device has no local aaid for, so
     * no SDK deregistration is needed.
     */
    protected void notifyDeactivationComplete()
    {
        removedRegisteredFidoAccount();

        Toast toast = Toast.makeText(this, R.string.deregistration_complete,
                                     Toast.LENGTH_LONG);
        toast.show();
        currentAction = Action.NONE;
        refreshAuthenticators();
    }

    /**
     * Every result goes to both handlers, and each one filters by its own request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAuthenticatorChooser.processActivityResult(requestCode,resultCode,data);
        processListAuthenticatorsActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overrides back navigation only while mRegistrationInProgress is true; otherwise it behaves
     * as normal.
     */
    @Override
    public void onBackPressed() {
        // since we are not allowed to cancel the registration request, we disable the back button during registration
        if (!mRegistrationInProgress)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_authenticators);

        // Clear any current operation
        setCurrentFidoOperation(null);

        // Top border of toolbar at the top
        Drawable toolbar = getResources().getDrawable(R.drawable.silver_top);
        // Needs the support action bar from LoggedInActivity's theme; getSupportActionBar must not
        // return null here.
        getSupportActionBar().setBackgroundDrawable(toolbar);

        // Set title of toolbar
        getSupportActionBar().setTitle(R.string.display_title);

        // Show back button on toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Built before any click handler can start a registration that would need it.
        mAuthenticatorChooser = new CidCustomAuthenticatorChooser(this,REQ_CODE_CHOOSE_AUTHENTICATOR);

        // getExtras must be non-null, so the launching Intent has to carry extras. LoginCidProfile
        // is later passed to the SDK's matching-authenticator query.
        LoginEmail = getIntent().getExtras().getString("LoginEmail");
        LoginCidProfile = getIntent().getExtras().getString("LoginCidProfile");

        Button buttonListRegAuths = findViewById(R.id.list_registered_authenticators_button);
        buttonListRegAuths.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listRegisteredAuthenticators();
            }
        });

        //The authenticator registration button
        registerButton = findViewById(R.id.register_new_authenticator_button);
        // A tap starts a registration only when currentAction is NONE.
        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                attemptRegistration();
            }
        });

        // Rows are selectable; the click handler records which authenticator is selected.
        final ListView authenticatorsListView = findViewById(R.id.list_view_authenticators);
        authenticatorsListView.setSelector(R.drawable.listitem_background);
        authenticatorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The cast requires each row view to carry its AuthenticatorInfo as its tag.
                selectedAuthenticationInfo = (AuthenticatorInfo) view.getTag();
            }
        });

        // Both views must be assigned before refreshAuthenticators runs, because it calls
        // showProgress, which uses them.
        mAuthenticatorsFormView = findViewById(R.id.fido_authenticators_form);
        mProgressView = findViewById(R.id.authenticators_progress);

        // Starts loading the server's list so the screen fills in as soon as it opens.
        refreshAuthenticators();

        /* Resets the already registered devices before performing a check on the policy. */
        BaseActivity.getFidoUaf().reset("",new IUafDeregistrationCallback() {
            // Both outcomes of the SDK reset are ignored. The policy check below starts whether
            // the reset succeeded or failed.
            @Override
            public void onUafDeregistrationComplete() {
            }

            @Override
            public void onUafDeregistrationFailed(int errorCode, String context) {
            }
        });

        /* Used to disable the register button until conditions are met. */
        new GetPolicyTask("regPlus",true).execute();

    }

    String LoginEmail;
    String LoginCidProfile;
    /**
     * Enabled or disabled by performCheckForRegistrations when it runs in new-registration mode.
     */
    Button registerButton;

    /**
     * The toolbar's up arrow closes this screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the SDK during register. It depends on mCreateRegRequestResponse being set.
     * SendAdosDataTask inherits CreateAuthenticatorTask's server call, posts the data with the
     * registration request id, and answers the SDK through adosDataAuthenticated.
     */
    @Override
    public void onServerData(String serverData,
                             IServerDataAuthenticateCallback adosDataAuthenticated)
    {
        // ados data has arrived from server, send data out to be authenticated
        mSendAdosDataTask = new SendAdosDataTask(CoreApplication.getSessionId(),
                                                 mCreateRegRequestResponse.getRegistrationRequestId(),
                                                 serverData, adosDataAuthenticated);
        // Runs off the UI thread; the SDK waits until the callback is answered.
        mSendAdosDataTask.execute((Void)null);
    }

    /**
     * The SDK has produced registration data. The operation is cleared and the data is posted to
     * the server with the same request id used for the ADoS step.
     */
    @Override
    public void onUafRegistrationComplete(String fidoRegistrationData)
    {
        setCurrentFidoOperation(null);
        mCreateAuthenticatorTask = new CreateAuthenticatorTask(CoreApplication.getSessionId(),
                                                               mCreateRegRequestResponse.getRegistrationRequestId(),
                                                               fidoRegistrationData);
        mCreateAuthenticatorTask.execute((Void)null);
    }

    /**
     * Clears the operation, the in-progress flag and currentAction first, so both the back key and
     * new registrations work again whichever branch follows.
     */
    @Override
    public void onUafRegistrationFailed(com.qualevik.fido.client.sdk.core.Error error)
    {
        // late error in processing
        // check if user cancelled while processing error notification from server
        setCurrentFidoOperation(null);
        mRegistrationInProgress = false;
        currentAction = Action.NONE;

        // When a logout is pending, no error is shown and the list isn't refreshed.
        if (!isLogoutPending())
        {
            // server would have called us with failure, so if error is user cancelled then the user cancelled while processing
            if (mServerError
                && error.getCode() == com.qualevik.fido.client.sdk.core.Error.USER_CANCELLED.getCode())
            {
                // Example: the server rejects the ADoS data, SendAdosDataTask sets the flag,
                // cancels the SDK UI and shows the server error, and the SDK then reports
                // USER_CANCELLED. That cancel is absorbed here so only one error appears. Any
                // other code, or a cancel without the flag, shows the SDK's message.
                mServerError = false;
            }
            else
            {
                displayError(error.getMessage());
            }
            // Reloads the list so it reflects whatever the failed attempt left on the server.
            refreshAuthenticators();
        }
    }

    /**
     * Runs in two modes. In new-registration mode it only sets the register button. Otherwise it
     * opens the list screen with the filtered matches, or reports that none are registered.
     */
    protected void performCheckForRegistrations(String policy,boolean isCheckForNewReg) {
        // Asks the SDK for the installed authenticators that satisfy the policy for this profile
        // and app id.
        AuthenticatorReg[] matchingAuthenticators = getFidoUaf().getMatchingAuthenticatorList(policy,LoginCidProfile,CoreApplication.getAppId());
        // Only the unfiltered list decides the button state; the filtered list is used just for
        // the list screen.
        AuthenticatorReg[] authList = filterMatchingAuthenticators(matchingAuthenticators);
        if( isCheckForNewReg ) {
            //Check if all authenticators installed are registered.
            if (Arrays.stream(matchingAuthenticators).allMatch(AuthenticatorReg::isRegistered)) {
                registerButton.setEnabled(false);
            } else {
                registerButton.setEnabled(true);
            }
        } else {
            // With the preference off, authList holds only registered matches, so an empty list
            // means nothing is registered for the policy.
            if( authList.length > 0 ) {
                // Pass in list of matching authenticators
                Intent intent = new Intent(this, ListAuthenticatorsActivity.class);
                intent.putExtra("authenticators", gson.toJson(convertForTransfer(authList)));
                startActivityForResult(intent, REQ_CODE_LIST_AUTHENTICATORS);
            } else {
                //Calling here as if checking that user has at least 1 authenticator that matches the policy.
                displayError(getString(R.string.no_authenticators_registered));
            }
        }
    }

    /**
     * Acts only on an OK result from the list screen that includes a chosen authenticator. The
     * operation extra selects between unlock and re-enrol.
     */
    protected void processListAuthenticatorsActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_LIST_AUTHENTICATORS && resultCode == RESULT_OK) {
            String trnAuthenticator = data.getStringExtra("chosenAuthenticator");
            if( trnAuthenticator != null ) {
                TransferAuthenticator trn = gson.fromJson(trnAuthenticator, TransferAuthenticator.class);
                // Rebuilds an SDK Authenticator from the two fields that convertForTransfer sent.
                Authenticator authenticatorReg = UIHelper.getAuthenticatorReg(trn.aaid,trn.isRegistered);
                ListAuthenticatorsActivity.Operation op = ListAuthenticatorsActivity.Operation.getByValue(data.getStringExtra("operation"));
                switch(op) {
                    case UNLOCK:
                        try {
                            // Uses CoreApplication's profile and app id rather than the profile
                            // taken from this screen's Intent.
                            CoreApplication.getFidoSdk().unlock(authenticatorReg.getAaid(),CoreApplication.getCidProfile(),CoreApplication.getAppId());
                        } catch (Exception e) {
                            displayError(getString(R.string.authenticator_unlock_failure));
                            // Leaving the switch here skips the success toast.
                            break;
                        }
                        Toast toast = Toast.makeText(this, R.string.authenticator_unlock_complete,
                                Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    case REENROL:
                        try {
                            CoreApplication.getFidoSdk().reenrol(authenticatorReg.getAaid(),CoreApplication.getCidProfile(),CoreApplication.getAppId());
                        } catch (Exception e) {
                            displayError(getString(R.string.authenticator_reenrol_failure));
                            // Returning here also skips the success toast, with the same effect as
                            // the break in the unlock case.
                            return;
                        }
                        toast = Toast.makeText(this, R.string.authenticator_reenrol_complete,
                                Toast.LENGTH_LONG);
                        toast.show();
                        break;
                }
            }
        }
    }

    /**
     * Shows the spinner. ListAuthenticatorsTask hides it, through showAuthSelection on success or
     * directly on error.
     */
    protected void refreshAuthenticators()
    {
        showProgress(true);
        mListAuthenticatorsTask = new ListAuthenticatorsTask();
        mListAuthenticatorsTask.execute((Void)null);
    }

    /**
     * Runs after a deregistration. When no keys remain for this app id and email, the account's
     * registered-FIDO record is removed; one or more remaining keys keep it.
     */
    protected void removedRegisteredFidoAccount()
    {
        // If we no longer have any authenticators associated with the application then remove the key associated with
        // this user
        if (getFidoUaf().getKeys(CoreApplication.getAppId(), CoreApplication.getEmail()).size() == 0)
        {
            CoreApplication.removeRegisteredFidoAccount(CoreApplication.getEmail());
        }
    }

    /**
     * Confirmation for an active authenticator whose aaid this device doesn't have. Yes starts the
     * server delete; cancel does nothing.
     */
    protected void requestDeregOfActiveAuthNotPresent()
    {
        String msg = getString(R.string.confirm_dereg_active_auth_not_present);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_confirm_yes,
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          // dereg
                                          deregActiveAuthNotPresent();
                                      }
                                  });
        builder.setNegativeButton(R.string.dialog_confirm_cancel,
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          // do nothing
                                      }
                                  });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirmation for an active authenticator that is known locally but not marked present on
     * this device. Yes runs deregActiveAuthPresent.
     */
    protected void requestDeregOfActiveAuthPresent()
    {
        String msg = getString(R.string.confirm_dereg_active_auth_present);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_confirm_yes,
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          // dereg
                                          deregActiveAuthPresent();
                                      }
                                  });
        builder.setNegativeButton(R.string.dialog_confirm_cancel,
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          // do nothing
                                      }
                                  });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirmation for an archived authenticator. Yes starts the fetch-then-local-deregister path.
     */
    protected void requestDeregOfInactiveAuth()
    {
        String msg = getString(R.string.confirm_dereg_inactive_auth_present);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_confirm_yes,
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          // dereg
                                          deregInactiveAuthPresent();
                                      }
                                  });
        builder.setNegativeButton(R.string.dialog_confirm_cancel,
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          // do nothing
                                      }
                                  });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A new adapter is built on each refresh. Its deregistration listener sends a row's deregister
     * action through updateSelectedAuthForDeRegRequest, so that action selects the row and starts
     * deregistration in one step.
     */
    protected void showAuthSelection(AuthenticatorInfo[] authInfo)
    {
        try
        {
            ListView lv = findViewById(R.id.list_view_authenticators);
            AuthenticatorInfosAdapter adapter = new AuthenticatorInfosAdapter(this, authInfo);
            adapter.setCustomAuthDeRegListener(new AuthenticatorInfosAdapter.CustomAuthDeRegListener() {
                @Override
                public void onAuthDeRegistration(AuthenticatorInfo authenticatorInfo) {
                    updateSelectedAuthForDeRegRequest(authenticatorInfo);
                }
            });
            lv.setAdapter(adapter);

            // Hides the spinner once the list is bound.
            showProgress(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress UI and hides the authenticators form.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show)
    {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            // Both views are faded over the platform's short animation duration.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once, then alpha is animated. The end listener applies the same
            // final visibility again once the fade finishes.
            mAuthenticatorsFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mAuthenticatorsFormView.animate().setDuration(shortAnimTime)
                                   .alpha(show ? 0 : 1)
                                   .setListener(new AnimatorListenerAdapter()
                                   {
                                       @Override
                                       public void onAnimationEnd(Animator animation)
                                       {
                                           mAuthenticatorsFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                                       }
                                   });

            // The spinner is handled as the mirror of the form: visible and opaque while the form
            // is hidden.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime)
                         .alpha(show ? 1 : 0)
                         .setListener(new AnimatorListenerAdapter()
                         {
                             @Override
                             public void onAnimationEnd(Animator animation)
                             {
                                 mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                             }
                         });
        }
        else
        {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Without animation, the swap happens at once.
            mAuthenticatorsFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The key count is read after the new key exists. Exactly one means this was the first
     * registration, so the account is recorded. Example: two keys means the account was recorded
     * earlier, and nothing is added.
     */
    protected void showSuccessfulRegistration()
    {
        // If we only have one authenticator registered then this is the first, so record the account as registered
        if (getFidoUaf().getKeys(CoreApplication.getAppId(), CoreApplication.getEmail()).size() == 1)
        {
            CoreApplication.addRegisteredFidoAccount(CoreApplication.getEmail());
        }

        Toast toast = Toast.makeText(this, R.string.registration_complete,
                                     Toast.LENGTH_LONG);
        toast.show();
        // Clears currentAction so the next registration can start; the refresh then hides the
        // spinner.
        currentAction = Action.NONE;
        refreshAuthenticators();
    }

    /**
     * Selects the authenticator and starts deregistration straight away, so the selection can't be
     * stale.
     */
    void updateSelectedAuthForDeRegRequest(AuthenticatorInfo authenticatorInfo) {
        selectedAuthenticationInfo = authenticatorInfo;
        attemptDeregister();
    }

    /**
     * SDK callbacks that this screen doesn't act on.
     */
    @Override
    public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle info) {
        //Do nothing.
    }

    @Override
    public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {
        //Do nothing.
    }

    @Override
    public void onUserLockWarning() {
        //Do nothing.
    }

    /**
     *
     * Represents an asynchronous task to list authenticators
     */
    public class ListAuthenticatorsTask
            extends AsyncTask<Void, Void, ServerOperationResult<ListAuthenticatorsResponse>>
    {

        /**
         * Fetches the server's authenticator list for the logged-in session.
         */
        ListAuthenticatorsTask()
        {
        }

        @Override
        protected void onCancelled()
        {
            // Hides the spinner; currentAction isn't changed by this task.
            mListAuthenticatorsTask = null;
            showProgress(false);
        }

        @Override
        protected ServerOperationResult<ListAuthenticatorsResponse> doInBackground(Void... params)
        {
            // Server and communication errors are turned into error results rather than thrown, so
            // onPostExecute handles one type on the UI thread. The same pattern is used in every
            // task below.
            ServerOperationResult<ListAuthenticatorsResponse> result;
            try
            {
                ListAuthenticatorsResponse response = getRelyingPartyComms().listAuthenticators();
                result = new ServerOperationResult<ListAuthenticatorsResponse>(response);
            }
            catch (ServerError se)
            {
                result = new ServerOperationResult<ListAuthenticatorsResponse>(se.getError());
            }
            catch (CommunicationsException ce)
            {
                result = new ServerOperationResult<ListAuthenticatorsResponse>(ce.getError());
            }

            return result;
        }

        @Override
        protected void onPostExecute(final ServerOperationResult<ListAuthenticatorsResponse> result)
        {
            mListAuthenticatorsTask = null;


            // On success, the list is filtered to this device before display. showAuthSelection
            // hides the spinner.
            if (result.isSuccessful())
            {
                AuthenticatorInfo[] authInfo = result.getResponse().getAuthenticatorInfoList();
                showAuthSelection(removeAuthenticatorsNotOnThisDevice(authInfo));
            }
            else
            {
                showProgress(false);
                // An expired or unknown session triggers a logout broadcast instead of an error
                // message. The same check appears in the other tasks.
                if (isSessionExpiredOrUnknown(result.getError().getCode()))
                {
                    broadcastLogout(0);
                }
                else
                {
                    displayError(result.getError().getMessage());
                }
            }
        }


    }

    /**
     *
     * Represents an asynchronous task to get an authenticator
     */
    public class GetAuthenticatorTask
            extends AsyncTask<Void, Void, ServerOperationResult<GetAuthenticatorResponse>>
    {

        /**
         * Fetches the selected authenticator's full server record, including its FIDO
         * deregistration request.
         */
        GetAuthenticatorTask()
        {
        }

        @Override
        protected void onCancelled()
        {
            mGetAuthenticatorTask = null;
            showProgress(false);
        }

        @Override
        protected ServerOperationResult<GetAuthenticatorResponse> doInBackground(Void... params)
        {
            ServerOperationResult<GetAuthenticatorResponse> result;
            try
            {
                // Reads selectedAuthenticationInfo on the worker thread, so it must not change
                // while the task runs.
                GetAuthenticatorResponse response = getRelyingPartyComms().getAuthenticator(
                        selectedAuthenticationInfo.getId());
                result = new ServerOperationResult<GetAuthenticatorResponse>(response);
            }
            catch (ServerError se)
            {
                result = new ServerOperationResult<GetAuthenticatorResponse>(se.getError());
            }
            catch (CommunicationsException ce)
            {
                result = new ServerOperationResult<GetAuthenticatorResponse>(ce.getError());
            }

            return result;
        }

        @Override
        protected void onPostExecute(final ServerOperationResult<GetAuthenticatorResponse> result)
        {
            mGetAuthenticatorTask = null;

            if (result.isSuccessful())
            {

                // dereg now that we have the dereg request
                AuthenticatorInfo authInfo = result.getResponse().getAuthenticatorInfo();
                // The request comes from the server record fetched above; the SDK removes the
                // matching local key.
                getFidoUaf().deregister(authInfo.getFidoDeregistrationRequest(),
                                        new IUafDeregistrationCallback()
                                        {

                                            @Override
                                            public void onUafDeregistrationComplete()
                                            {
                                                // notify user of success
                                                removedRegisteredFidoAccount();
                                                // Only the success path checks whether the app's
                                                // registered-account record should be removed.
                                                Toast toast = Toast.makeText(AuthenticatorsActivity.this,
                                                                             R.string
                                                                                     .deregistration_complete,
                                                                             Toast
                                                                                     .LENGTH_LONG);
                                                toast.show();
                                                // Clears currentAction; the refresh that follows
                                                // hides the spinner.
                                                currentAction = Action.NONE;
                                                refreshAuthenticators();
                                            }

                                            @Override
                                            public void onUafDeregistrationFailed(int errorCode,
                                                                                  String errorMsg)
                                            {
                                                // oops, the server must also have failed, its too late to fix anything now,
                                                // assume the authenticator has been locally removed
                                                Toast toast = Toast.makeText(AuthenticatorsActivity.this,
                                                                             R.string
                                                                                     .error_deregistering_authenticator,
                                                                             Toast
                                                                                     .LENGTH_LONG);
                                                toast.show();
                                                currentAction = Action.NONE;
                                                // Even after a local failure the list is reloaded,
                                                // so the screen shows the server's current state.
                                                refreshAuthenticators();
                                            }
                                        });

            }
            else
            {
                showProgress(false);
                if (isSessionExpiredOrUnknown(result.getError().getCode()))
                {
                    broadcastLogout(0);
                }
                else
                {
                    displayError(result.getError().getMessage());
                }
            }
        }


    }

    /**
     *
     * Represents an asynchronous task to deregister an authenticator
     */
    public class DeregisterAuthenticatorTask
            extends AsyncTask<Void, Void, ServerOperationResult<String>>
    {

        /**
         * Deletes the selected authenticator on the server. The server's reply is the UAF
         * deregistration request for local removal.
         */
        DeregisterAuthenticatorTask()
        {
        }

        @Override
        protected void onCancelled()
        {
            mDeregisterAuthenticatorTask = null;
            showProgress(false);
            // Unlike the list and get tasks, a cancel here also frees currentAction.
            currentAction = Action.NONE;
        }

        @Override
        protected ServerOperationResult<String> doInBackground(Void... params)
        {
            ServerOperationResult<String> result;
            try
            {
                String uafDeregReq = getRelyingPartyComms().deleteAuthenticator(
                        selectedAuthenticationInfo.getId());
                result = new ServerOperationResult<String>(uafDeregReq);
            }
            catch (ServerError se)
            {
                result = new ServerOperationResult<String>(se.getError());
            }
            catch (CommunicationsException ce)
            {
                result = new ServerOperationResult<String>(ce.getError());
            }

            return result;
        }

        @Override
        protected void onPostExecute(final ServerOperationResult<String> result)
        {
            mDeregisterAuthenticatorTask = null;

            if (result.isSuccessful())
            {
                // When this device knows the aaid, the server's request is passed to the SDK.
                // Otherwise only the server side exists to remove.
                if (hasAuthenticator(selectedAuthenticationInfo.getAaid()))
                {
                    // if we have the option to call for local deregistration then do so
                    getFidoUaf().deregister(result.getResponse(), new IUafDeregistrationCallback()
                    {
                        @Override
                        public void onUafDeregistrationComplete()
                        {
                            // notify user of success
                            removedRegisteredFidoAccount();

                            // If the policy has already been fetched
                            if( policyInfo != null ) {
                                // Removing a key can leave an installed authenticator
                                // unregistered, so the register button is re-checked.
                                performCheckForRegistrations(policyInfo.getPolicy(),true);
                            }
                            Toast toast = Toast.makeText(AuthenticatorsActivity.this,
                                                         R.string.deregistration_complete,
                                                         Toast.LENGTH_LONG);
                            toast.show();
                            currentAction = Action.NONE;
                            refreshAuthenticators();
                        }

                        @Override
                        public void onUafDeregistrationFailed(int errorCode, String errorMsg)
                        {
                            Toast toast = Toast.makeText(AuthenticatorsActivity.this,
                                                         R.string
                                                                 .error_deregistering_authenticator,
                                                         Toast.LENGTH_LONG);
                            toast.show();
                            currentAction = Action.NONE;
                            refreshAuthenticators();
                        }
                    });

                }
                else
                {
                    // No local key exists for this aaid, so the same success steps run without an
                    // SDK call.
                    notifyDeactivationComplete();
                }
            }
            else
            {
                showProgress(false);
                if (isSessionExpiredOrUnknown(result.getError().getCode()))
                {
                    broadcastLogout(0);
                }
                else
                {
                    displayError(result.getError().getMessage());
                }
                // Cleared on both server-failure branches so a later action can start.
                currentAction = Action.NONE;
            }
        }
    }



    /**
     *
     * Represents an asynchronous task to send ADoS data to the server
     */
    public class SendAdosDataTask extends CreateAuthenticatorTask
    {
        /**
         * The SDK's callback, waiting for the server's verdict on the ADoS data.
         */
        private IServerDataAuthenticateCallback adosDataAuthenticated;

        SendAdosDataTask(String sessionId, String registrationChallengeId, String fidoResponse,
                         IServerDataAuthenticateCallback adosDataAuthenticated)
        {
            // Reuses CreateAuthenticatorTask's request object and its doInBackground, so the data
            // goes through the same createAuthenticator server call.
            super(sessionId, registrationChallengeId, fidoResponse);
            this.adosDataAuthenticated = adosDataAuthenticated;
        }

        @Override
        protected void onCancelled()
        {
            // Clears this task's own field rather than the parent task's field.
            mSendAdosDataTask = null;
            showProgress(false);
            currentAction = Action.NONE;
        }

        @Override
        protected void onPostExecute(final ServerOperationResult<CreateAuthenticatorResponse> result)
        {
            mSendAdosDataTask = null;

            if (result.isSuccessful())
            {
                // Passes the server's confirmation and response code, narrowed to a short, back to
                // the SDK so the registration can continue.
                adosDataAuthenticated.onServerAuthenticateComplete(result.getResponse()
                                                                         .getFidoRegistrationConfirmation(),
                                                                   result.getResponse()
                                                                         .getFidoResponseCode()
                                                                         .shortValue());
            }
            else
            {
                // we know we have had a server error, so if the user cancelled, it will be because the server did it
                mServerError = true;
                // Needs the operation that CreateRegRequestTask stored from register; cancelling
                // its UI makes the SDK report USER_CANCELLED, which mServerError absorbs.
                getCurrentFidoOperation().cancelAuthenticationUI();
                endProgressWithError(result.getError().getMessage());
            }
        }

    }

    /**
     *
     * Represents an asynchronous task to create an authenticator
     */
    public class CreateAuthenticatorTask
            extends AsyncTask<Void, Void, ServerOperationResult<CreateAuthenticatorResponse>>
    {

        /**
         * Holds the request id and FIDO response sent to the server. Subclasses reach it through
         * getCreateAuthenticator.
         */
        private final CreateAuthenticator createAuthenticator = new CreateAuthenticator();


        /**
         * sessionId isn't stored in the request; only the challenge id and the FIDO response are
         * set.
         */
        CreateAuthenticatorTask(String sessionId,
                                String registrationChallengeId,
                                String fidoResponse)
        {
            createAuthenticator.setRegistrationChallengeId(registrationChallengeId);
            createAuthenticator.setFidoRegistrationResponse(fidoResponse);
        }

        protected CreateAuthenticator getCreateAuthenticator() { return createAuthenticator; }

        @Override
        protected void onCancelled()
        {
            mCreateAuthenticatorTask = null;
            showProgress(false);
            currentAction = Action.NONE;
        }

        @Override
        protected ServerOperationResult<CreateAuthenticatorResponse> doInBackground(Void... params)
        {
            ServerOperationResult<CreateAuthenticatorResponse> result;
            try
            {
                // Posts the registration data. The reply carries the FIDO confirmation and a
                // response code.
                CreateAuthenticatorResponse response = getRelyingPartyComms().createAuthenticator(getCreateAuthenticator());
                result = new ServerOperationResult<CreateAuthenticatorResponse>(response);
            }
            catch (ServerError se)
            {
                result = new ServerOperationResult<CreateAuthenticatorResponse>(se.getError());
            }
            catch (CommunicationsException ce)
            {
                result = new ServerOperationResult<CreateAuthenticatorResponse>(ce.getError());
            }

            return result;
        }

        @Override
        protected void onPostExecute(final ServerOperationResult<CreateAuthenticatorResponse> result)
        {
            mCreateAuthenticatorTask = null;
            // The SDK operation ends here whatever the outcome, so cancelAuthenticationUI can no
            // longer reach it.
            setCurrentFidoOperation(null);

            if (result.isSuccessful())
            {
                // A successful call with an empty body is reported to the SDK as
                // INTERNAL_SERVER_ERROR, sending back the original registration response so the
                // SDK isn't left waiting.
                if (result.getResponse() == null)
                {
                    getFidoUaf().notifyUafResult(getCreateAuthenticator().getFidoRegistrationResponse(),
                                                 UafServerResponseCodes.INTERNAL_SERVER_ERROR);
                    mRegistrationInProgress = false;

                    endProgressWithError(getString(R.string.unknown_server_error));
                }
                else
                {
                    // The SDK receives the server's own confirmation and code in every non-null
                    // case, before this screen decides between success and error.
                    getFidoUaf()
                            .notifyUafResult(result.getResponse().getFidoRegistrationConfirmation(),
                                             result.getResponse().getFidoResponseCode()
                                                   .shortValue());
                    mRegistrationInProgress = false;

                    // Only OPERATION_COMPLETED counts as success. Any other code shows the
                    // server's message and frees currentAction.
                    if (result.getResponse().getFidoResponseCode().intValue() == UafServerResponseCodes.OPERATION_COMPLETED)
                    {
                        //Check if we still have any authenticators that do not have the policy.
                        if( policyInfo != null ) {
                            // Re-checks whether any installed authenticator is still unregistered,
                            // which enables or disables the register button.
                            performCheckForRegistrations(policyInfo.getPolicy(),true);
                        }
                        showSuccessfulRegistration();
                    }
                    else
                    {
                        // no idea what happened at the server, notify user it didn't work
                        endProgressWithError(result.getResponse().getFidoResponseMsg());
                    }
                }
            }
            else
            {
                // oops, the server Task failed, we have to notify the FIDO client so that it doesn't hang
                getFidoUaf().notifyUafResult(getCreateAuthenticator().getFidoRegistrationResponse(),
                                             UafServerResponseCodes.INTERNAL_SERVER_ERROR);
                // On a failed call the SDK is told INTERNAL_SERVER_ERROR first, then the flag is
                // cleared so the back key works again.
                mRegistrationInProgress = false;

                // On an expired session the screen logs out instead of showing the error.
                if (isSessionExpiredOrUnknown(result.getError().getCode()))
                {
                    broadcastLogout(0);
                }
                else
                {
                    endProgressWithError(result.getError().getMessage());
                }
            }
        }

    }

    /**
     * First step of registration: asks the server for a registration request.
     */
    public class CreateRegRequestTask extends AsyncTask<Void, Void, ServerOperationResult<CreateRegRequestResponse>>
    {

        CreateRegRequestTask()
        {
        }

        @Override
        protected void onCancelled()
        {
            mCreateRegRequestTask = null;
            showProgress(false);
            currentAction = Action.NONE;
        }

        @Override
        protected ServerOperationResult<CreateRegRequestResponse> doInBackground(Void... params)
        {
            ServerOperationResult<CreateRegRequestResponse> result;
            try
            {
                // Uses the server's "reg plus" request endpoint.
                CreateRegRequestResponse response = getRelyingPartyComms().createRegPlusRequest();
                result = new ServerOperationResult<CreateRegRequestResponse>(response);
            }
            catch (ServerError se)
            {
                result = new ServerOperationResult<CreateRegRequestResponse>(se.getError());
            }
            catch (CommunicationsException ce)
            {
                result = new ServerOperationResult<CreateRegRequestResponse>(ce.getError());
            }

            return result;
        }

        @Override
        protected void onPostExecute(final ServerOperationResult<CreateRegRequestResponse> result)
        {
            mCreateRegRequestTask = null;
            // Resets the flag here so a server error left from an earlier attempt can't hide a
            // real cancel in this one.
            mServerError = false;

            if (result.isSuccessful())
            {
                // Must be stored before register is called, because the SDK's callbacks read its
                // request id.
                mCreateRegRequestResponse = result.getResponse();

                // The app id is taken from the registration request. The key lookups and the
                // matching-authenticator query read it later through getAppId.
                CoreApplication.setAppId(mCreateRegRequestResponse.getFidoRegistrationRequest());

                /* Always calls register with Authenticator Choice UI. */
                getFidoUaf().setAuthenticatorChoiceUI(IFidoSdk.AuthenticatorChoiceUI.Standard);
                // The returned operation is stored so SendAdosDataTask can cancel its UI. The
                // standard choice UI is set first, so chooseAuthenticator is reached through the
                // chooser.
                setCurrentFidoOperation(getFidoUaf().register(
                        mCreateRegRequestResponse.getFidoRegistrationRequest(),
                        AuthenticatorsActivity.this));

            }
            else
            {
                // oops, the server Task call failed, end processing with an error message
                mRegistrationInProgress = false;
                // Clears the in-progress flag before ending, so the back key works again.
                endProgressWithError(result.getError().getMessage());
            }
        }

    }

    /**
     * Fetches a policy by type. isForNewReg decides whether the result only sets the register
     * button or opens the list screen.
     */
    public class GetPolicyTask extends AsyncTask<Void,Void,ServerOperationResult<GetPolicyResponse>> {

        private final String policyType;
        private final boolean isForNewReg;

        GetPolicyTask(String type, boolean isForNewReg) {
            policyType = type;
            this.isForNewReg = isForNewReg;
        }

        @Override
        protected void onCancelled()
        {
            // Clearing the field lets the list button start a new fetch.
            mGetPolicyTask = null;
            showProgress(false);
        }

        @Override
        protected ServerOperationResult<GetPolicyResponse> doInBackground(Void... voids) {
            ServerOperationResult<GetPolicyResponse> result;
            try
            {
                GetPolicyResponse response = getRelyingPartyComms().getPolicy(policyType);
                result = new ServerOperationResult<GetPolicyResponse>(response);
            }
            catch (ServerError se)
            {
                result = new ServerOperationResult<GetPolicyResponse>(se.getError());
            }
            catch (CommunicationsException ce)
            {
                result = new ServerOperationResult<GetPolicyResponse>(ce.getError());
            }

            return result;
        }

        @Override
        protected void onPostExecute(ServerOperationResult<GetPolicyResponse> result)
        {
            mGetPolicyTask = null;
            // The spinner is hidden whatever the outcome, before the result is examined.
            showProgress(false);

            if (result.isSuccessful())
            {
                // The policy info is kept even when its policy string is null. Later re-checks
                // test the string only here, not at their own call sites.
                policyInfo = result.getResponse().getPolicyInfo();
                if( policyInfo.getPolicy() != null ) {
                    performCheckForRegistrations(policyInfo.getPolicy(), isForNewReg);
                } else {
                    // Reached when the server returns no policy for this type; the user sees an
                    // error and no check runs.
                    displayError(getBaseContext().getString(R.string.reg_policy_not_found));
                }
            }
            else
            {
                if (isSessionExpiredOrUnknown(result.getError().getCode()))
                {
                    broadcastLogout(0);
                }
                else
                {
                    displayError(result.getError().getMessage());
                }
            }
        }
    }

}
