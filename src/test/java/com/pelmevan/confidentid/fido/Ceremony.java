/*
 * Plays the app's part in a UAF ceremony for tests. An instance is handed to the SDK as both the
 * registration and the authentication callback. It answers the SDK's prompts without a user,
 * relays server data to the relying party, and records the outcome in public fields that ended()
 * polls. The static helpers work the SDK's screens: captureScreen finds the capture activity,
 * enter taps a secret into it, and chooseOnScreen answers the authenticator chooser. register
 * chains these in order: it creates the server request, runs the SDK, types the secret twice,
 * waits for an outcome and has the server keep the result.
 */
package com.pelmevan.confidentid.fido;

import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static com.pelmevan.confidentid.fido.TestSupport.openStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateAuthenticator;
import com.pelmevan.confidentid.fido.model.CreateAuthenticatorResponse;
import com.pelmevan.confidentid.fido.model.CreateRegRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateTransactionAuthRequest;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuth;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuthResponse;
import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.BackupAuthenticatorInfo;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IChooseAccountCallback;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IDisplayTransactionCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.ui.CaptureActivity;
import com.qualevik.fido.client.sdk.ui.ChooseAuthenticatorActivity;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives registrations and authentications as the app's callbacks do: chooses the wanted authenticator, confirms
 * the transaction, and types the passcode (or touches the pattern) on the capture screen.
 */
public class Ceremony extends AuthenticationCallback implements IUafRegistrationExCallback {

    /**
     * Authenticator id this ceremony picks; it is compared with the first entry of each offered
     * set.
     */
    private final String aaid;
    /**
     * Final UAF message from a completed registration or authentication; together with error, it
     * is one of the two end signals that ended() checks.
     */
    public String response;
    public Error error;
    /**
     * Counts failure callbacks of both kinds, while error keeps only the most recent one.
     */
    public int failures;
    /**
     * Transaction last passed to displayTransaction, kept so a test can inspect what the user
     * would have been shown.
     */
    public Transaction shown;
    /**
     * Result bundles of failed attempts, in arrival order; these callbacks do not set response or
     * error, so they do not end the ceremony.
     */
    public final List<Bundle> failedAttempts = new ArrayList<>();
    /** The open server request whose ADoS data this ceremony relays (as the app's SendAdosDataTask does). */
    public String registrationRequestId;
    /**
     * Read by onServerData only when registrationRequestId is null.
     */
    public String authenticationRequestId;
    /** What a relayed server answer goes through on its way back (a test may alter it). */
    public java.util.function.UnaryOperator<String> serverAnswer = answer -> answer;

    public Ceremony(String aaid) {
        this.aaid = aaid;
    }

    /**
     * True once either end callback has fired; because an error also counts, a failed ceremony
     * stops the wait in register as well.
     */
    public boolean ended() {
        return response != null || error != null;
    }

    @Override
    public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback) {
        // Only the first authenticator of a set is compared, and the first set whose head matches
        // is returned whole; for example, offered sets [A,B] and [C] with aaid C give [C].
        for (Authenticator[] set : authenticators) {
            if (set[0].getAaid().equals(aaid)) {
                callback.onChooseAuthenticatorComplete(set);
                return;
            }
        }
        // Reached only when no set starts with the wanted authenticator, so the SDK's choose step
        // is failed.
        callback.onChooseAuthenticatorFailed("not offered");
    }

    @Override
    public void chooseAccount(AccountInfo[] accounts, IChooseAccountCallback callback) {
        // Always takes the first account, so at least one account must be offered.
        callback.onChooseAccountComplete(accounts[0]);
    }

    @Override
    public void displayTransaction(Transaction transaction, IDisplayTransactionCallback callback) {
        // Recorded before confirming, so a test can check which transaction was confirmed.
        shown = transaction;
        callback.onDisplayTransactionComplete(transaction);
    }

    @Override
    public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators authenticators) {
    }

    @Override
    public void onUserLockWarning() {
    }

    @Override
    public void onChooseBackupAuthenticator(BackupAuthenticatorInfo info) {
    }

    @Override
    public void onServerData(String serverData, IServerDataAuthenticateCallback callback) {
        // A set registration request id selects the registration relay; otherwise the data goes to
        // transaction validation under authenticationRequestId.
        if (registrationRequestId != null) {
            CreateAuthenticator data = new CreateAuthenticator();
            data.setRegistrationChallengeId(registrationRequestId);
            data.setFidoRegistrationResponse(serverData);
            CreateAuthenticatorResponse answer = CoreApplication.getRelyingPartyComms().createAuthenticator(data);
            // The server's confirmation passes through serverAnswer before reaching the SDK, and
            // the server's response code is narrowed with shortValue.
            callback.onServerAuthenticateComplete(serverAnswer.apply(answer.getFidoRegistrationConfirmation()),
                    answer.getFidoResponseCode().shortValue());
        } else {
            ValidateTransactionAuth data = new ValidateTransactionAuth();
            data.setAuthenticationRequestId(authenticationRequestId);
            data.setFidoAuthenticationResponse(serverData);
            ValidateTransactionAuthResponse answer =
                    CoreApplication.getRelyingPartyComms().validateTransactionAuthRequest(data);
            // Same route for authentication: the server's authentication response, possibly
            // altered by serverAnswer, goes back to the SDK with its code.
            callback.onServerAuthenticateComplete(serverAnswer.apply(answer.getFidoAuthenticationResponse()),
                    answer.getFidoResponseCode().shortValue());
        }
    }

    @Override
    public void onUafRegistrationComplete(String uafResponse) {
        response = uafResponse;
    }

    @Override
    public void onUafRegistrationFailed(Error error) {
        this.error = error;
        failures++;
    }

    @Override
    public void onUafAuthenticationComplete(String uafResponse) {
        response = uafResponse;
    }

    @Override
    public void onUafAuthenticationFailed(Error error) {
        this.error = error;
        failures++;
    }

    @Override
    public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle attemptResult) {
        failedAttempts.add(attemptResult);
    }

    /** The capture screen the client opened. */
    public static Activity captureScreen() {
        // idle() runs queued main-looper work first, so the SDK's request to start its capture
        // screen has been made before openStarted looks for it.
        idle();
        return openStarted(CaptureActivity.class);
    }

    /** Picks the set that starts with the given authenticator on the chooser screen the host opened for a result. */
    public static void chooseOnScreen(Activity host, String aaid) {
        // The intent the host started is kept because the chooser's result must be delivered back
        // against it.
        Intent toChooser = TestSupport.awaitStarted();
        Activity chooser = openStarted(ChooseAuthenticatorActivity.class);
        ListView sets = chooser.findViewById(R.id.list_view_authenticatorsets);
        // Rows hold Authenticator[] items, and every row whose set starts with aaid is clicked.
        for (int i = 0; i < sets.getCount(); i++) {
            if (((Authenticator[]) sets.getItemAtPosition(i))[0].getAaid().equals(aaid)) {
                sets.performItemClick(null, i, i);
            }
        }
        // Robolectric does not route a finished activity's result by itself, so the chooser's
        // result code and intent are handed to the host by hand; idle() then lets the host act on
        // them.
        shadowOf(host).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    /** Types a passcode (a short one ends with OK), or touches a pattern's dots and Done, on the capture screen. */
    public static void enter(Activity screen, String secret) {
        // A pattern screen is told apart from the passcode keypad by whether it has a pattern_done
        // view.
        boolean pattern = screen.findViewById(R.id.pattern_done) != null;
        for (char c : secret.toCharArray()) {
            // Each character is read as a digit, so secrets must hold only '0' to '9'; '7' gives
            // index 7, which is dot_7 on a pattern and key_7 on the keypad.
            int digit = c - '0';
            int id = pattern
                    ? new int[]{0, R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4, R.id.dot_5, R.id.dot_6, R.id.dot_7,
                    R.id.dot_8, R.id.dot_9}[digit]
                    : new int[]{R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
                    R.id.key_7, R.id.key_8, R.id.key_9}[digit];
            screen.findViewById(id).performClick();
        }
        // A pattern always needs Done, while a passcode gets key_empty only below four digits; for
        // example, "357" clicks key_empty after its three keys, but "1234" does not.
        if (pattern || secret.length() < 4) {
            screen.findViewById(pattern ? R.id.pattern_done : R.id.key_empty).performClick();
        }
        idle();
    }

    /** Registers an authenticator for the signed-in user, entering the secret twice, and has the server keep it. */
    public static CreateAuthenticatorResponse register(IFidoSdk sdk, String aaid, String secret) {
        // The server request comes first because its id is needed both by onServerData during the
        // ceremony and for the final createAuthenticator call.
        CreateRegRequestResponse request = CoreApplication.getRelyingPartyComms().createRegPlusRequest();
        Ceremony ceremony = new Ceremony(aaid);
        ceremony.registrationRequestId = request.getRegistrationRequestId();
        sdk.register(request.getFidoRegistrationRequest(), ceremony);
        Activity screen = captureScreen();
        // Typed twice on the same capture screen: once to set the secret and once to confirm it.
        enter(screen, secret);
        enter(screen, secret);
        await(ceremony::ended);
        // A failure surfaces as an AssertionError carrying the SDK's message, so the calling test
        // stops at setup.
        if (ceremony.error != null) {
            throw new AssertionError(ceremony.error.getMessage());
        }
        CreateAuthenticator created = new CreateAuthenticator();
        created.setRegistrationChallengeId(request.getRegistrationRequestId());
        created.setFidoRegistrationResponse(ceremony.response);
        // After the ceremony the server judges the client's response, and notifyUafResult hands
        // that verdict's confirmation and code back to the SDK.
        CreateAuthenticatorResponse verdict = CoreApplication.getRelyingPartyComms().createAuthenticator(created);
        sdk.notifyUafResult(verdict.getFidoRegistrationConfirmation(), verdict.getFidoResponseCode().shortValue());
        return verdict;
    }

    /** Has the server open a step-up transaction showing the given text. */
    public static CreateAuthRequestResponse transaction(String text) {
        CreateTransactionAuthRequest request = new CreateTransactionAuthRequest();
        request.setTransactionDescription(text);
        // Marked as step-up; the returned response carries the authentication request id that
        // validate needs later.
        request.setStepUpAuth(true);
        return CoreApplication.getRelyingPartyComms().createTransactionAuthRequest(request);
    }

    /** Has the server validate the client's response to the transaction; its UAF code. */
    public static int validate(CreateAuthRequestResponse request, String response) {
        ValidateTransactionAuth validation = new ValidateTransactionAuth();
        validation.setAuthenticationRequestId(request.getAuthenticationRequestId());
        validation.setFidoAuthenticationResponse(response);
        // Returns only the UAF response code from the server's answer.
        return CoreApplication.getRelyingPartyComms().validateTransactionAuthRequest(validation).getFidoResponseCode();
    }
}
