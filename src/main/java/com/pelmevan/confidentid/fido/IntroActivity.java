/*
 * Sets up the intro's two buttons and, unless the base class reports the FIDO client initialised,
 * starts its initialisation. The initialisation's success callback launches
 * DiscoverAuthenticatorsTask. That task records each AAID in the shared set and only then marks
 * the client initialised, so a failure at either stage leaves it unmarked and the next onCreate
 * tries again. Sign-in opens LoginActivity directly. Account creation first needs the privacy
 * policy screen to finish with RESULT_OK.
 */
package com.pelmevan.confidentid.fido;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.pelmevan.confidentid.fido.databinding.ActivityIntroBinding;
import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * The launcher screen. It initialises the FIDO client with the configuration (licence included) that Ntvfuncs
 * builds, finds its authenticators, and offers to sign in or create an account.
 */
public class IntroActivity extends BaseActivity {

    private static final int REQ_CODE_PRIVACY_POLICY = 1;
    /**
     * An authenticator whose AAID starts with this prefix counts as the app's own; any other AAID
     * marks an external client.
     */
    private static final String VENDOR_CODE = "D409";

    private ActivityIntroBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityIntroBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.productname.animateText(getString(R.string.app_name));
        binding.loginButton.setOnClickListener(view -> startActivity(new Intent(this, LoginActivity.class)));
        binding.registerButton.setOnClickListener(view ->
                startActivityForResult(new Intent(this, PrivacyPolicyActivity.class), REQ_CODE_PRIVACY_POLICY));
        if (!isUafInitialised()) {
            initialiseFido();
        }
    }

    private void initialiseFido() {
        Bundle parameters;
        try {
            // A LinkageError from sdkParm is caught so the screen shows a message instead of
            // crashing. The SDK is then not initialised, and the progress bar was never shown.
            parameters = new Ntvfuncs().sdkParm(this, null);
        } catch (LinkageError e) {
            displayError("The FIDO SDK could not be initialised: its licence is not available (" + e.getMessage() + ").");
            return;
        }
        binding.introProgress.setVisibility(View.VISIBLE);
        // The progress bar stays up through initialisation and discovery, and every path that ends
        // them hides it.
        getFidoUaf().initialise(parameters, new CustomCaptureFragmentFactory(), new IUafInitialiseCallback() {
            @Override
            public void onUafInitialiseComplete() {
                // Discovery runs in an AsyncTask, off the main thread.
                new DiscoverAuthenticatorsTask().execute();
            }

            @Override
            public void onUafInitialiseFailed(int uafErrorCode, String uafErrorMessage) {
                binding.introProgress.setVisibility(View.GONE);
                displayError(uafErrorMessage);
            }
        });
    }

    /** Finds the client's authenticators off the main thread; an error is the message to show. */
    private class DiscoverAuthenticatorsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                for (Authenticator authenticator : getFidoUaf().discover().getAvailableAuthenticators()) {
                    if (!authenticator.getAaid().startsWith(VENDOR_CODE)) {
                        CoreApplication.setHasExternalClient(true);
                    }
                    // The set keeps each AAID once, even if discovery runs again.
                    getAvailableAuthenticatorAaidsAsSet().add(authenticator.getAaid());
                }
                return null;
            } catch (UafProcessingException e) {
                // The SDK error's code and message become the text that onPostExecute shows.
                return "Failed to retrieve authenticators. Code: " + e.getError().getCode() + ". Reason: "
                        + e.getError().getMessage();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            binding.introProgress.setVisibility(View.GONE);
            if (error != null) {
                displayError(error);
            } else {
                // The client is marked initialised only after discovery succeeds.
                setIsUafInitialised(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted privacy policy leads on to account creation; backing out simply returns
        // here.
        if (requestCode == REQ_CODE_PRIVACY_POLICY && resultCode == RESULT_OK) {
            startActivity(new Intent(this, CreateAccountActivity.class));
        }
    }
}
