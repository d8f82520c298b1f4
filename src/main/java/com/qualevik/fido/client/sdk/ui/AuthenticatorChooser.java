/*
 * Runs the choice of an authenticator set as a round trip through a chooser screen.
 * chooseAuthenticator keeps the sets and the callback, then starts the screen with the sets
 * serialised as Gson JSON. The host activity must pass its onActivityResult calls on to
 * processActivityResult. That method maps the returned index back onto the kept array and answers
 * the callback once.
 */
package com.qualevik.fido.client.sdk.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * Lets the user choose one of the sets of authenticators an operation may use, on the SDK's chooser screen.
 */
public class AuthenticatorChooser extends AbstractFidoSdkUI {

    private Authenticator[][] authenticators;
    private IChooseAuthenticatorCallback callback;

    public AuthenticatorChooser(Activity activity, int requestCode) {
        super(activity, requestCode);
    }

    public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback) {
        this.authenticators = authenticators;
        this.callback = callback;
        // The constructor's request code is sent with the request, and processActivityResult
        // matches results on it.
        getActivity().startActivityForResult(new Intent(getActivity(), getChooserActivity())
                .putExtra(ChooseAuthenticatorActivity.EXTRA_AUTHENTICATORS, new Gson().toJson(authenticators)),
                getRequestCode());
    }

    /** The screen that shows the choice; it answers with the chosen set's index. */
    protected Class<? extends Activity> getChooserActivity() {
        // A subclass can override this to show its own screen, which must return the same chosen
        // extra.
        return ChooseAuthenticatorActivity.class;
    }

    @Override
    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode() || callback == null) {
            return;
        }
        // The callback is cleared before it is answered, so a repeated result is ignored. A new
        // chooseAuthenticator started from inside the callback also keeps its own callback.
        IChooseAuthenticatorCallback answer = callback;
        callback = null;
        // A missing intent or extra gives -1. For example, with two sets, index 2, -1 or a
        // cancelled screen all lead to onChooseAuthenticatorFailed.
        int index = data == null ? -1 : data.getIntExtra(ChooseAuthenticatorActivity.EXTRA_CHOSEN, -1);
        if (resultCode == Activity.RESULT_OK && index >= 0 && index < authenticators.length) {
            answer.onChooseAuthenticatorComplete(authenticators[index]);
        } else {
            answer.onChooseAuthenticatorFailed("No authenticator was chosen.");
        }
    }
}
