/*
 * Parses the JSON array extra into TransferAuthenticator objects, turns each into the SDK's
 * AuthenticatorReg for display, and remembers the row last tapped. Either action button returns
 * that row as JSON under chosenAuthenticator, with the operation's name under operation. Cancel
 * finishes without setting a result.
 */
package com.pelmevan.confidentid.fido;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.fido.client.sdk.ui.UIHelper;

/**
 * Lists the authenticators handed in under "authenticators" and returns the chosen one with the
 * operation (unlock or re-enrol) to perform on it.
 */
public class ListAuthenticatorsActivity extends AppCompatActivity {

    public enum Operation {
        UNLOCK, REENROL;

        /**
         * Matches the enum name exactly, case included, so the operation extra can be turned back
         * into a value. Any other text gives null.
         */
        public static Operation getByValue(String value) {
            for (Operation operation : values()) {
                if (operation.name().equals(value)) {
                    return operation;
                }
            }
            return null;
        }
    }

    private final Gson gson = new Gson();
    private TransferAuthenticator[] authenticators;
    /**
     * -1 until a row is tapped; each later tap replaces it.
     */
    private int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_authenticators);
        authenticators = gson.fromJson(getIntent().getStringExtra("authenticators"), TransferAuthenticator[].class);
        AuthenticatorReg[] authenticatorRegs = new AuthenticatorReg[authenticators.length];
        for (int i = 0; i < authenticators.length; i++) {
            // Index i of both arrays is the same authenticator, so a tapped list position indexes
            // authenticators directly.
            authenticatorRegs[i] = UIHelper.getAuthenticatorReg(authenticators[i].aaid, authenticators[i].isRegistered);
        }
        ListView listView = findViewById(R.id.list_view_authenticators);
        listView.setAdapter(new AuthenticatorRegAdapter(this, authenticatorRegs));
        listView.setOnItemClickListener((parent, view, position, id) -> selected = position);
        findViewById(R.id.button_unlock).setOnClickListener(v -> finishWith(Operation.UNLOCK));
        findViewById(R.id.button_reenrol).setOnClickListener(v -> finishWith(Operation.REENROL));
        findViewById(R.id.button_cancel_list_authenticators).setOnClickListener(v -> finish());
    }

    private void finishWith(Operation operation) {
        // With no row chosen, the buttons do nothing and the screen stays open.
        if (selected < 0) {
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra("chosenAuthenticator", gson.toJson(authenticators[selected]))
                .putExtra("operation", operation.name()));
        finish();
    }
}
