/*
 * Lists the usernames passed in the usernames extra. A tap returns that row's position as the
 * chosen extra with RESULT_OK. Leaving without a tap returns RESULT_CANCELED with no data, which
 * UserAccountChooser reports as no choice.
 */
package com.qualevik.fido.client.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of the accounts to choose from; a tap answers with the account's index.
 */
public class ChooseAccountActivity extends BaseUIActivity {

    public static final String EXTRA_USERNAMES = "usernames";
    public static final String EXTRA_CHOSEN = "chosen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        setTitle("Choose an account");
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getIntent().getStringArrayExtra(EXTRA_USERNAMES)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position is the index into the usernames array, which the caller built in the
            // same order as its accounts.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CHOSEN, position));
            finish();
        });
    }
}
