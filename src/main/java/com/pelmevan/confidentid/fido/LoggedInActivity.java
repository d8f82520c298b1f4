package com.pelmevan.confidentid.fido;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelmevan.confidentid.fido.model.Error;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;

/**
 * A screen of a signed-in user. Signing out (or a session the server no longer knows) closes every such screen
 * and goes back to the intro.
 */
public class LoggedInActivity extends BaseActivity {

    private static final String ACTION_LOGOUT = "com.pelmevan.confidentid.fido.LOGOUT";

    private IUafCancellableClientOperation currentFidoOperation;
    private boolean logoutPending;
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter(ACTION_LOGOUT));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    protected void setCurrentFidoOperation(IUafCancellableClientOperation operation) {
        currentFidoOperation = operation;
    }

    protected IUafCancellableClientOperation getCurrentFidoOperation() {
        return currentFidoOperation;
    }

    protected boolean isLogoutPending() {
        return logoutPending;
    }

    /** Whether an error code says the server no longer knows the session. */
    protected boolean isSessionExpiredOrUnknown(int code) {
        return code == Error.EXPIRED_SESSION.getCode();
    }

    /** Signs out: ends the session at the server and goes back to the intro, showing a message if one is given. */
    protected void broadcastLogout(int messageId) {
        logoutPending = true;
        if (messageId != 0) {
            Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
        }
        returnToIntro(true);
    }

    /**
     * Forgets the session, closes every signed-in screen and opens the intro; the session is ended at the server
     * too when it may still be open there.
     */
    protected void returnToIntro(boolean endServerSession) {
        final String sessionId = CoreApplication.getSessionId();
        final IRelyingPartyComms comms = getRelyingPartyComms();
        if (endServerSession && sessionId != null) {
            new Thread(() -> {
                try {
                    comms.deleteSession(sessionId);
                } catch (RuntimeException e) {
                    // the server has ended it already
                }
            }).start();
        }
        CoreApplication.setSessionId(null);
        CoreApplication.isLoggedin = false;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_LOGOUT));
        startActivity(new Intent(this, IntroActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void showProgress(boolean show) {
    }
}
