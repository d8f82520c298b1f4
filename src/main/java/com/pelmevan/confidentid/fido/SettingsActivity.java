/*
 * Puts a SettingsFragment in place of the activity's content and passes it the
 * "arg_ados_root_cert" string from the intent. The up arrow closes the activity. readFileContents
 * reads the whole content of a picked URI into memory.
 */
package com.pelmevan.confidentid.fido;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hosts the settings. An alternative ADoS root certificate may come with the intent ("arg_ados_root_cert").
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment already there, so adding
        // another would stack a second one.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            Bundle arguments = new Bundle();
            // When the intent has no such extra, null is stored under the key.
            arguments.putString("arg_ados_root_cert", getIntent().getStringExtra("arg_ados_root_cert"));
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply closes this screen and returns to the one that started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The bytes of a file the user picked. */
    public static byte[] readFileContents(Uri uri, Context context) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The content resolver returns null when the provider gives no stream.
            if (in == null) {
                throw new IOException("The file cannot be read.");
            }
            // The whole file is read into one array, and try-with-resources closes the stream.
            return in.readAllBytes();
        }
    }
}
