/*
 * Checks the sign-up form, then builds a CreateAccount from the trimmed email and names and the
 * untrimmed password. It reuses LoginActivity.SignInTask, executed with a CreateSession for the
 * same email and password, and overrides its before() hook to send the account to the server.
 * While the request runs, the progress view replaces the form; a failure swaps them back and shows
 * the message.
 */
package com.pelmevan.confidentid.fido;

import android.os.Bundle;
import android.view.View;

import com.pelmevan.confidentid.fido.databinding.ActivityCreateAccountBinding;
import com.pelmevan.confidentid.fido.model.CreateAccount;
import com.pelmevan.confidentid.fido.model.CreateSession;
import com.pelmevan.confidentid.fido.model.CreateSessionResponse;

/**
 * A new account (after the privacy policy was accepted): every field filled in and the password typed twice the
 * same; the new user is then signed in, and lands on the Authenticators screen when the box to register one is ticked.
 */
public class CreateAccountActivity extends BaseActivity {

    private ActivityCreateAccountBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCreateAccountBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.createButton.setOnClickListener(view -> attemptCreate());
    }

    private void attemptCreate() {
        // filledIn is given all five fields. When it rejects them, this returns before progress is
        // shown.
        if (!LoginActivity.filledIn(binding.email, binding.firstName, binding.lastName, binding.password,
                binding.confirmPassword)) {
            return;
        }
        // Passwords are compared untrimmed, exactly as they are sent; only the email and names are
        // trimmed.
        if (!binding.password.getText().toString().equals(binding.confirmPassword.getText().toString())) {
            binding.confirmPassword.setError(getString(R.string.error_passwords_differ));
            binding.confirmPassword.requestFocus();
            return;
        }
        String email = binding.email.getText().toString().trim();
        CreateAccount account = new CreateAccount();
        account.setEmail(email);
        account.setFirstName(binding.firstName.getText().toString().trim());
        account.setLastName(binding.lastName.getText().toString().trim());
        account.setPassword(binding.password.getText().toString());
        // The sign-in uses the email and password just chosen, so the user does not enter them a
        // second time.
        CreateSession session = new CreateSession();
        session.setEmail(email);
        session.setPassword(binding.password.getText().toString());
        showProgress(true);
        new LoginActivity.SignInTask(this, email) {
            @Override
            protected void before() {
                CoreApplication.getRelyingPartyComms().createAccount(account);
            }

            @Override
            protected void onPostExecute(ServerOperationResult<CreateSessionResponse> result) {
                super.onPostExecute(result);
                // The superclass handling runs first. The Authenticators screen opens only on
                // success, and only when the register-with-FIDO box is ticked.
                if (result.isSuccessful() && binding.registerWithFidoCheckBox.isChecked()) {
                    HomeActivity.openAuthenticators(CreateAccountActivity.this);
                }
            }

            @Override
            protected void onFailed(String message) {
                showProgress(false);
                displayError(message);
            }
        }.execute(session);
    }

    private void showProgress(boolean show) {
        binding.signupProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.signupForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
