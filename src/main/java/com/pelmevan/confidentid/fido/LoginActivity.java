/*
 * Signs the user in from an e-mail and password form. Once both fields have text, the form is
 * swapped for a progress view and a background task sends a CreateSession request to the
 * relying-party server, then fetches the FIDO app ID. On the UI thread, a failure puts the form
 * back and shows the error's message. A success stores the session ID, e-mail, profile and UID in
 * CoreApplication's static state, marks the user logged in, adds the e-mail to the current
 * environment's list, opens HomeActivity and finishes the calling activity.
 */
package com.pelmevan.confidentid.fido;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelmevan.confidentid.fido.databinding.ActivityLoginBinding;
import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.model.CreateSession;
import com.pelmevan.confidentid.fido.model.CreateSessionResponse;

/**
 * Sign-in with e-mail and password; a signed-in user goes to the home screen.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set in onCreate; every other method reaches the form's views through it.
     */
    private ActivityLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.loginButton.setOnClickListener(view -> attemptLogin());
    }

    private void attemptLogin() {
        // filledIn stops at the first empty field, so when both are empty only the e-mail field
        // gets the error and the focus.
        if (!filledIn(binding.email, binding.password)) {
            return;
        }
        CreateSession session = new CreateSession();
        // The e-mail is trimmed both here and for the task, so the stored e-mail matches the one
        // sent. The password is sent untrimmed, though a password of only spaces was already
        // refused as empty.
        session.setEmail(binding.email.getText().toString().trim());
        session.setPassword(binding.password.getText().toString());
        // Only onFailed hides the progress again; on success the activity is finished instead.
        showProgress(true);
        new SignInTask(this, binding.email.getText().toString().trim()) {
            @Override
            protected void onFailed(String message) {
                showProgress(false);
                displayError(message);
            }
        }.execute(session);
    }

    private void showProgress(boolean show) {
        // The progress view and the form are never shown together.
        binding.loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** Whether every field has text; an empty one is marked and takes the focus. */
    static boolean filledIn(EditText... fields) {
        for (EditText field : fields) {
            // Trimmed, so a field holding only whitespace counts as empty.
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(field.getContext().getString(R.string.error_field_required));
                field.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Signs in (after the given account creation, if any): the session and the user go into CoreApplication and
     * the environment's user list, and the home screen opens.
     */
    abstract static class SignInTask extends AsyncTask<CreateSession, Void, ServerOperationResult<CreateSessionResponse>> {
        /**
         * The activity that starts HomeActivity and is finished after a successful sign-in.
         */
        private final Activity activity;
        private final String email;

        SignInTask(Activity activity, String email) {
            this.activity = activity;
            this.email = email;
        }

        /** Work done before signing in (the account creation); may throw as the server client does. */
        protected void before() {
        }

        protected abstract void onFailed(String message);

        @Override
        protected ServerOperationResult<CreateSessionResponse> doInBackground(CreateSession... sessions) {
            try {
                // before() runs inside the same try. A ServerError or CommunicationsException it
                // throws is reported like a failed sign-in, and createSession is then skipped.
                before();
                // Only the first request passed to execute is used.
                CreateSessionResponse session = CoreApplication.getRelyingPartyComms().createSession(sessions[0]);
                // A second server call. If it throws after the session was created, the whole
                // result is a failure and nothing reaches CoreApplication.
                CoreApplication.setAppIdByRPSA(CoreApplication.getRelyingPartyComms().getFidoAppId().getAppId());
                return new ServerOperationResult<>(session);
            } catch (ServerError e) {
                // ServerError replaces a missing error with a code -4 unknown-server error, so
                // this result carries a message.
                return new ServerOperationResult<>(e.getError());
            } catch (CommunicationsException e) {
                return new ServerOperationResult<>(e.getError());
            }
        }

        @Override
        protected void onPostExecute(ServerOperationResult<CreateSessionResponse> result) {
            // Runs on the UI thread with the value doInBackground returned.
            if (!result.isSuccessful()) {
                onFailed(result.getError().getMessage());
                return;
            }
            CreateSessionResponse session = result.getResponse();
            CoreApplication.setSessionId(session.getId());
            CoreApplication.setEmail(email);
            CoreApplication.setCidProfile(session.getCidProfile());
            CoreApplication.setCidUid(session.getCidUid());
            // Set only after the session fields are stored.
            CoreApplication.isLoggedin = true;
            CoreApplication.addUserToCurrentEnvEmailList(email);
            // With CLEAR_TOP, an existing HomeActivity in the task has the activities above it
            // removed instead of a second copy being stacked.
            activity.startActivity(new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // Finished so that Back from the home screen does not return to this screen.
            activity.finish();
        }
    }
}
