/*
 * Robolectric tests of the Authenticators screen. Each test signs in, initialises the FIDO SDK
 * with a custom capture fragment factory and sets ANDROID_ID, which the tests use as the device a
 * registration belongs to. Registrations are made either directly through Ceremony.register or by
 * driving the screen's buttons. Results are checked in three places: the list's rows, the latest
 * toast and the keys the SDK holds for the signed-in email. Because loading runs asynchronously,
 * each step waits with await or idle before asserting.
 */
package com.pelmevan.confidentid.fido;

import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import static com.pelmevan.confidentid.fido.TestSupport.app;
import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static com.pelmevan.confidentid.fido.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.model.AuthenticatorInfo;
import com.pelmevan.confidentid.fido.model.CreateTransactionAuthRequest;
import com.qualevik.fido.client.sdk.core.IFidoSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * The Authenticators screen, opened from the home menu by a signed-in user, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorsTest {

    /**
     * AAIDs of the two authenticators the tests register, compared with AuthenticatorInfo.getAaid.
     */
    private static final String PASSCODE = "D409#0302";
    private static final String PATTERN = "D409#0502";

    private String email;
    private IFidoSdk sdk;

    @Before
    public void setUp() throws Exception {
        // Every test starts on the device id "this-device"; a test that needs another id changes
        // it and sets it back.
        email = TestSupport.signIn();
        sdk = TestSupport.initialiseSdk(new CustomCaptureFragmentFactory());
        device("this-device");
    }

    private static void device(String id) {
        // Rewriting ANDROID_ID changes which device later registrations are recorded for.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static Activity open() {
        TestSupport.openFromHome(R.id.nav_authenticators);
        return openStarted(AuthenticatorsActivity.class);
    }

    private static ListView listOnceShown(Activity screen, int rows) {
        ListView list = screen.findViewById(R.id.list_view_authenticators);
        // Waits for exactly rows items and a progress view that is no longer visible, so a stale
        // count or a list still loading does not pass.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && screen.findViewById(R.id.authenticators_progress).getVisibility() != View.VISIBLE);
        return list;
    }

    @Test
    public void theListShowsThisDevicesAuthenticatorsMarkedPresent() {
        // The passcode is registered under other-device and the pattern under this-device, so the
        // list is expected to show one row: the pattern, marked present.
        device("other-device");
        Ceremony.register(sdk, PASSCODE, "1234");
        device("this-device");
        Ceremony.register(sdk, PATTERN, "1235");
        ListView list = listOnceShown(open(), 1);
        AuthenticatorInfo shown = (AuthenticatorInfo) list.getItemAtPosition(0);
        assertEquals(PATTERN, shown.getAaid());
        assertTrue(shown.isPresentOnDevice());
    }

    @Test
    public void aNewPasscodeIsRegisteredFromTheScreen() {
        Activity screen = open();
        listOnceShown(screen, 0);
        // The register button is enabled asynchronously, so it is awaited before the click.
        await(() -> screen.findViewById(R.id.register_new_authenticator_button).isEnabled());
        screen.findViewById(R.id.register_new_authenticator_button).performClick();
        Ceremony.chooseOnScreen(screen, PASSCODE);
        Activity capture = Ceremony.captureScreen();
        Ceremony.enter(capture, "2468");
        Ceremony.enter(capture, "2468");
        ListView list = listOnceShown(screen, 1);
        assertEquals(PASSCODE, ((AuthenticatorInfo) list.getItemAtPosition(0)).getAaid());
        assertEquals(app().getString(R.string.registration_complete), ShadowToast.getTextOfLatestToast());
        // One SDK key for the email shows that the registration is held by the SDK as well as
        // listed.
        assertEquals(1, sdk.getKeys(CoreApplication.getAppId(), email).size());
    }

    @Test
    public void withAvailableAuthenticatorsListedTheUnregisteredCanBeRegistered() {
        // With this preference on, the register button is expected to be enabled once policyInfo
        // has loaded, though nothing is registered.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_list_available_authenticators", true).commit();
        AuthenticatorsActivity screen = (AuthenticatorsActivity) open();
        await(() -> screen.policyInfo != null);
        assertTrue(screen.findViewById(R.id.register_new_authenticator_button).isEnabled());
    }

    /** Taps the deregister button of the list's first row and confirms. */
    private static void deregisterFirst(ListView list) {
        // Row 0 is built from the adapter; its deregister button opens the confirmation dialog
        // read back through ShadowDialog.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.auth_dereg_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ViewGroup buttons = confirm.findViewById(R.id.alert_buttons_container);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Clicks every button whose text is exactly "Yes"; the loop does not stop at the first
            // match.
            if ("Yes".contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void anAuthenticatorIsDeregisteredAtTheServerAndOnTheDevice() {
        Ceremony.register(sdk, PASSCODE, "1234");
        Activity screen = open();
        deregisterFirst(listOnceShown(screen, 1));
        // The toast is awaited first, so the empty list checked next is the one that follows
        // deregistration.
        await(() -> app().getString(R.string.deregistration_complete).equals(ShadowToast.getTextOfLatestToast()));
        listOnceShown(screen, 0);
        assertEquals(0, sdk.getKeys(CoreApplication.getAppId(), email).size());
    }

    @Test
    public void aDeregistrationInAnExpiredSessionSignsOut() {
        Ceremony.register(sdk, PASSCODE, "1234");
        Activity screen = open();
        ListView list = listOnceShown(screen, 1);
        // The unknown session id is set after the list has loaded, so only the deregistration uses
        // it. The test then expects the screen to finish, hide its progress view and start
        // IntroActivity.
        CoreApplication.setSessionId("expired-" + UUID.randomUUID());
        deregisterFirst(list);
        await(screen::isFinishing);
        assertEquals(View.GONE, screen.findViewById(R.id.authenticators_progress).getVisibility());
        assertEquals(IntroActivity.class.getName(), TestSupport.awaitStarted().getComponent().getClassName());
    }

    /** Opens the list of registered authenticators and picks the first with the given button. */
    private static void pick(Activity screen, int button, int colour) {
        screen.findViewById(R.id.list_registered_authenticators_button).performClick();
        // The outgoing intent is captured first so it can be replayed as the request whose result
        // the screen receives.
        Intent toList = TestSupport.awaitStarted();
        Activity list = openStarted(ListAuthenticatorsActivity.class);
        ListView rows = list.findViewById(R.id.list_view_authenticators);
        View row = rows.getAdapter().getView(0, null, rows);
        // The row's text colour is checked: red for the locked authenticator, black once it is
        // unlocked.
        assertEquals(colour, ((TextView) row.findViewById(R.id.authenticator_name)).getCurrentTextColor());
        rows.performItemClick(null, 0, 0);
        list.findViewById(button).performClick();
        // The list's result code and intent are delivered to the screen through receiveResult, and
        // idle() lets the screen act on them before its toast is read.
        shadowOf(screen).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    @Test
    public void aLockedAuthenticatorIsUnlockedAndReenrolledFromTheList() throws Exception {
        Ceremony.register(sdk, PASSCODE, "1357");
        Ceremony ceremony = new Ceremony(PASSCODE);
        CreateTransactionAuthRequest transaction = new CreateTransactionAuthRequest();
        transaction.setTransactionDescription("Pay 10");
        sdk.authenticate(CoreApplication.getRelyingPartyComms().createTransactionAuthRequest(transaction)
                .getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None, ceremony);
        Activity capture = Ceremony.captureScreen();
        // Five wrong codes during a transaction authentication, after which the SDK is expected to
        // report the passcode authenticator as Locked.
        for (int attempt = 0; attempt < 5; attempt++) {
            Ceremony.enter(capture, "0000");
        }
        assertEquals(IFidoSdk.LockStatus.Locked, sdk.getLockStatus(PASSCODE));

        Activity screen = open();
        listOnceShown(screen, 1);
        pick(screen, R.id.button_unlock, Color.RED);
        assertEquals(app().getString(R.string.authenticator_unlock_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(IFidoSdk.LockStatus.Unlocked, sdk.getLockStatus(PASSCODE));

        // Reenrolment is then picked on the same screen for the now unlocked authenticator,
        // expected in black.
        pick(screen, R.id.button_reenrol, Color.BLACK);
        assertEquals(app().getString(R.string.authenticator_reenrol_complete), ShadowToast.getTextOfLatestToast());
    }
}
