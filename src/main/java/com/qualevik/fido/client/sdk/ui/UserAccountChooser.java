/*
 * Runs the account choice as a round trip through ChooseAccountActivity. chooseAccount keeps the
 * accounts and the callback and sends only their usernames, in the same order.
 * processActivityResult is fed by the host activity's onActivityResult. It maps the returned
 * position back to the kept account and answers the callback once.
 */
package com.qualevik.fido.client.sdk.ui;

import android.app.Activity;
import android.content.Intent;

import com.qualevik.fido.client.sdk.core.IChooseAccountCallback;
import com.qualevik.fido.client.sdk.model.AccountInfo;

/**
 * Lets the user choose the account to authenticate as, when several have keys for the app.
 */
public class UserAccountChooser extends AbstractFidoSdkUI {

    private AccountInfo[] accounts;
    private IChooseAccountCallback callback;

    public UserAccountChooser(Activity activity, int requestCode) {
        super(activity, requestCode);
    }

    public void chooseAccount(AccountInfo[] accounts, IChooseAccountCallback callback) {
        this.accounts = accounts;
        this.callback = callback;
        // Each username keeps its account's index, so the returned position selects the account
        // directly.
        String[] usernames = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            usernames[i] = accounts[i].getUsername();
        }
        getActivity().startActivityForResult(new Intent(getActivity(), ChooseAccountActivity.class)
                .putExtra(ChooseAccountActivity.EXTRA_USERNAMES, usernames), getRequestCode());
    }

    @Override
    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no choice pending, are ignored, so other
        // choosers can share the host activity.
        if (requestCode != getRequestCode() || callback == null) {
            return;
        }
        IChooseAccountCallback answer = callback;
        // Clearing before answering makes any later result for this request a no-op.
        callback = null;
        int index = data == null ? -1 : data.getIntExtra(ChooseAccountActivity.EXTRA_CHOSEN, -1);
        // For example, with three accounts, position 2 picks accounts[2]. A position of 3, a
        // missing extra (-1) or a cancelled screen all fail.
        if (resultCode == Activity.RESULT_OK && index >= 0 && index < accounts.length) {
            answer.onChooseAccountComplete(accounts[index]);
        } else {
            answer.onChooseAccountFailed("No account was chosen.");
        }
    }
}
