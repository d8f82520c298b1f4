/*
 * Builds the signed-in home at runtime: a welcome line carrying the session email goes into the
 * content frame, and the drawer menu is inflated from home_drawer. A drawer tap closes the drawer
 * and goes through open. open checks the Authenticators entry first, then the entries that map to
 * a step-up code for TransactionActivity, then the other screens one by one. Logout broadcasts a
 * sign-out with no message. Scanning a device code is the only entry that waits for a result,
 * which onActivityResult sends to the server on a worker thread.
 */
package com.pelmevan.confidentid.fido;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;

import com.pelmevan.confidentid.fido.databinding.ActivityMainNewHomeBinding;
import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.model.AddDeviceRequest;

/**
 * The signed-in user's home: a drawer menu opens each of the app's screens, and signs out.
 */
public class HomeActivity extends LoggedInActivity {

    /**
     * Matched in onActivityResult to recognise the scanner's answer.
     */
    private static final int REQ_CODE_SCAN_DEVICE_CODE = 1;

    private ActivityMainNewHomeBinding binding;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainNewHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        TextView welcome = new TextView(this);
        welcome.setPadding(32, 32, 32, 32);
        // home_welcome takes the session email as its format argument.
        welcome.setText(getString(R.string.home_welcome, CoreApplication.getEmail()));
        binding.contentFrame.addView(welcome);
        binding.navView.inflateMenu(R.menu.home_drawer);
        binding.navView.setNavigationItemSelectedListener(item -> {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return open(item);
        });
        // Ties the action bar's home button to the drawer. syncState sets the button's icon to
        // match the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, R.string.drawer_open, R.string.drawer_close);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes taps on the home button; any other item goes to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** Opens the Authenticators screen for the signed-in user. */
    static void openAuthenticators(Activity from) {
        // The extras carry the session's email and CID profile under LoginEmail and
        // LoginCidProfile.
        from.startActivity(new Intent(from, AuthenticatorsActivity.class)
                .putExtra("LoginEmail", CoreApplication.getEmail())
                .putExtra("LoginCidProfile", CoreApplication.getCidProfile()));
    }

    private boolean open(MenuItem item) {
        if (item.getItemId() == R.id.nav_authenticators) {
            openAuthenticators(this);
            return true;
        }
        // Every entry that has a step-up code opens TransactionActivity with that code as
        // StepUpCode. Adding a step-up entry needs only a new case in stepUpCode.
        String stepUpCode = stepUpCode(item.getItemId());
        if (stepUpCode != null) {
            startActivity(new Intent(this, TransactionActivity.class).putExtra("StepUpCode", stepUpCode));
            return true;
        }
        if (item.getItemId() == R.id.nav_vcard) {
            startActivity(new Intent(this, VCardRequestActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.nav_store) {
            startActivity(new Intent(this, RecyclerViewActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.nav_transfer) {
            startActivity(new Intent(this, InBandTransferMoneyActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.nav_billpay) {
            startActivity(new Intent(this, InBandBillPayActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.nav_history) {
            startActivity(new Intent(this, TransHistoryActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.nav_scan_device_code) {
            startActivityForResult(new Intent(this, MyQRCodeScannerActivity.class), REQ_CODE_SCAN_DEVICE_CODE);
            return true;
        }
        if (item.getItemId() == R.id.nav_logout) {
            // Zero means no toast; see broadcastLogout.
            broadcastLogout(0);
            return true;
        }
        // Returning false for an unknown entry tells the drawer not to mark it selected.
        return false;
    }

    /** A scanned device code goes to the server, which adds that device to the code's account; its answer is shown. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or another request code is ignored. The data is read only after
        // RESULT_OK.
        if (requestCode != REQ_CODE_SCAN_DEVICE_CODE || resultCode != RESULT_OK) {
            return;
        }
        AddDeviceRequest request = new AddDeviceRequest();
        request.setDeviceToken(data.getStringExtra(MyQRCodeScannerActivity.SCAN_RESULT));
        // The server call runs off the main thread, and each outcome comes back through
        // runOnUiThread because views may only be touched there.
        new Thread(() -> {
            try {
                String message = getRelyingPartyComms().validateAddDeviceCode(request).getMessage();
                runOnUiThread(() -> displayMessage(message));
            } catch (ServerError e) {
                // Both error types carry an error whose message is shown in the same way.
                runOnUiThread(() -> displayError(e.getError().getMessage()));
            } catch (CommunicationsException e) {
                runOnUiThread(() -> displayError(e.getError().getMessage()));
            }
        }).start();
    }

    /** The step-up TransactionActivity runs for a menu entry, or null for an entry that opens another screen. */
    private static String stepUpCode(int itemId) {
        // Four menu entries map to fixed codes; every other entry gives null.
        if (itemId == R.id.nav_idcard) {
            return "VIDCARD";
        }
        if (itemId == R.id.nav_boarding_pass) {
            return "BRDPASS";
        }
        if (itemId == R.id.nav_device_code) {
            return "NEWDEVICECODE";
        }
        if (itemId == R.id.nav_inband_test) {
            return "INBANDTEST";
        }
        return null;
    }
}
