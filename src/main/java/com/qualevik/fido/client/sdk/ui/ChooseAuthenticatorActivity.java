/*
 * The chooser screen. The sets arrive as Gson JSON in the authenticators extra and are parsed back
 * into Authenticator[][], with one list row per set. A row tap returns its position as the chosen
 * extra with RESULT_OK. Cancel finishes without a result, which AuthenticatorChooser reports as a
 * failure.
 */
package com.qualevik.fido.client.sdk.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualevik.fido.client.sdk.R;
import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * The chooser screen: one row per set of authenticators (their icon and titles); a tap answers with the set's
 * index, Cancel with nothing.
 */
public class ChooseAuthenticatorActivity extends BaseUIActivity {

    public static final String EXTRA_AUTHENTICATORS = "authenticators";
    public static final String EXTRA_CHOSEN = "chosen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_authenticator);
        // The JSON is parsed into the same array shape that AuthenticatorChooser serialised, so
        // row positions match the indexes of its kept array.
        Authenticator[][] sets = new Gson().fromJson(getIntent().getStringExtra(EXTRA_AUTHENTICATORS),
                Authenticator[][].class);
        ListView list = findViewById(R.id.list_view_authenticatorsets);
        list.setAdapter(new ArrayAdapter<Authenticator[]>(this, R.layout.item_authenticator_set, sets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows recycled by the ListView are reused, and their views are refilled for the
                // current set.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_authenticator_set, parent, false);
                Authenticator[] set = getItem(position);
                StringBuilder titles = new StringBuilder();
                for (Authenticator authenticator : set) {
                    // The separator is added only after the first title. For example,
                    // "Fingerprint" and "Passcode" give "Fingerprint + Passcode".
                    titles.append(titles.length() == 0 ? "" : " + ").append(authenticator.getTitle());
                }
                ((TextView) row.findViewById(R.id.auth_name)).setText(titles);
                // Only the first authenticator's icon is shown, so each set must hold at least one
                // authenticator.
                String icon = set[0].getIcon();
                if (icon != null) {
                    // Everything after the first comma is decoded, which strips a data-URL prefix.
                    // With no comma, indexOf gives -1 and the whole string is decoded.
                    byte[] png = Base64.decode(icon.substring(icon.indexOf(',') + 1), Base64.DEFAULT);
                    ((ImageView) row.findViewById(R.id.auth_icon))
                            .setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
                }
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CHOSEN, position));
            finish();
        });
        // Finishing without setResult returns RESULT_CANCELED and null data.
        findViewById(R.id.choose_authenticator_cancel).setOnClickListener(view -> finish());
    }
}
