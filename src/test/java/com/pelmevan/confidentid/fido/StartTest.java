/*
 * Walks the app's start-up paths as a user meets them, under Robolectric and against the shared
 * test server: the intro and its licence dialog, the privacy policy and account form, sign-in,
 * sign-out, an expired session, and Settings' environment lookup, theme list and reset. Each test
 * either builds an activity directly or opens the one the app last started. Activity results are
 * passed back by hand with receiveResult, because Robolectric does not deliver them. The screens'
 * server calls complete in the background, so tests poll with await, which idles the main looper
 * until a condition holds or twenty seconds pass. setUp points the app at the server and clears
 * the session id, and tests that need a user sign in themselves.
 */
package com.pelmevan.confidentid.fido;

import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import static com.pelmevan.confidentid.fido.TestSupport.app;
import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static com.pelmevan.confidentid.fido.TestSupport.openStarted;
import static com.pelmevan.confidentid.fido.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.exception.ServerError;
import com.qualevik.fido.client.sdk.core.IFidoSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The start as a user meets it: intro, account creation, sign-in, home, settings and sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAppAtServer();
    }

    /**
     * Unlike StepUp.dialogText, this does not wait, asserts that the dialog is showing, and
     * expects the app's own dialog layout with tv_dialog_content_desc.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_dialog_content_desc)).getText().toString();
    }

    @Test
    public void theLauncherShowsTheIntroAndReportsTheMissingLicence() {
        // Marked uninitialised so the intro runs its licence check, which the tests, having no
        // licence, are expected to fail.
        BaseActivity.setIsUafInitialised(false);
        // Started with the launcher intent so the intro gets the same intent as a cold start.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        idle();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.login_button).getVisibility());
        assertTrue(dialogText().contains("licence"));
        // its OK button has the platform button's style (minimum height)
        View ok = ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.alert_buttons_container)).getChildAt(0);
        assertTrue(ok.getMinimumHeight() > 0);
        // After the failed check the client is still marked uninitialised.
        assertFalse(BaseActivity.isUafInitialised());
    }

    @Test
    public void aNewUserCreatesAnAccountAndIsSignedIn() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.register_button).performClick();
        // peek leaves the intent queued for openStarted, and the same intent is needed again as
        // the request that receiveResult answers.
        Intent toPolicy = shadowOf(intro).peekNextStartedActivity();
        Activity policy = openStarted(PrivacyPolicyActivity.class);
        policy.findViewById(R.id.privacy_read).performClick();
        // The policy screen's result code decides whether the intro goes on to the account form.
        shadowOf(intro).receiveResult(toPolicy, shadowOf(policy).getResultCode(), null);
        Activity form = openStarted(CreateAccountActivity.class);

        // A random address, so each run creates a new account on the shared server.
        String email = "new-" + UUID.randomUUID() + "@example.com";
        type(form, R.id.email, email);
        type(form, R.id.first_name, "Ann");
        type(form, R.id.password, "pw1");
        type(form, R.id.confirm_password, "pw1");
        // The last name is still empty, so the form flags that field and sends nothing.
        form.findViewById(R.id.create_button).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.last_name)).getError());
        type(form, R.id.last_name, "Lee");
        // A confirmation that differs from the password is also caught on the form, and no session
        // is created.
        type(form, R.id.confirm_password, "pw2");
        form.findViewById(R.id.create_button).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.confirm_password)).getError());
        assertNull(CoreApplication.getSessionId());

        // With every field valid the account is created and signed in; the form then finishes and
        // home is started.
        type(form, R.id.confirm_password, "pw1");
        form.findViewById(R.id.create_button).performClick();
        await(form::isFinishing);
        openStarted(HomeActivity.class);
        assertEquals(email, CoreApplication.getEmail());
        assertNotNull(CoreApplication.getSessionId());
    }

    @Test
    public void aTickedBoxLeadsFromAccountCreationToTheAuthenticators() {
        Activity form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        String email = "new-" + UUID.randomUUID() + "@example.com";
        type(form, R.id.email, email);
        type(form, R.id.first_name, "Ann");
        type(form, R.id.last_name, "Lee");
        type(form, R.id.password, "pw1");
        type(form, R.id.confirm_password, "pw1");
        ((CheckBox) form.findViewById(R.id.register_with_fido_check_box)).setChecked(true);
        form.findViewById(R.id.create_button).performClick();
        await(form::isFinishing);
        Intent next = TestSupport.awaitStarted();
        assertEquals(AuthenticatorsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("LoginEmail"));
    }

    @Test
    public void signInReachesHomeAndAWrongPasswordIsShown() throws Exception {
        String email = TestSupport.signIn();
        // signIn left a session behind; pointing at the server again clears it, so the login
        // screen starts signed out.
        TestSupport.pointAppAtServer();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // The refusal of the wrong password arrives asynchronously as a dialog.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(dialogText().isEmpty());
        assertNull(CoreApplication.getSessionId());

        // Same screen with the right password: it finishes and home is started.
        type(login, R.id.password, "secret");
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
        Activity home = openStarted(HomeActivity.class);
        assertNotNull(CoreApplication.getSessionId());
        // A successful sign-in adds the e-mail to the current environment's list of users.
        assertTrue(CoreApplication.findUsersFromCurrentEnvEmailList(app()).contains(email));
        assertNotNull(home.findViewById(R.id.nav_view));
    }

    @Test
    public void signingOutEndsTheSessionAndReturnsToTheIntro() throws Exception {
        TestSupport.signIn();
        String session = CoreApplication.getSessionId();
        TestSupport.openFromHome(R.id.nav_logout);
        openStarted(IntroActivity.class);
        assertNull(CoreApplication.getSessionId());
        // The old id is put back to probe the server: signing out is expected to delete the
        // session there as well, possibly after the screen change, hence the await.
        CoreApplication.setSessionId(session);
        await(() -> {
            try {
                CoreApplication.getRelyingPartyComms().listAuthenticators();
                return false;
            } catch (ServerError e) {
                return e.getError().getCode() == com.pelmevan.confidentid.fido.model.Error.EXPIRED_SESSION.getCode();
            }
        });
    }

    @Test
    public void anExpiredSessionSendsTheUserBackToTheIntro() throws Exception {
        TestSupport.signIn();
        TestSupport.initialiseSdk(new CustomCaptureFragmentFactory());
        // A random id the server never issued is treated as an expired session.
        CoreApplication.setSessionId("expired-" + UUID.randomUUID());
        TestSupport.openFromHome(R.id.nav_authenticators);
        Activity authenticators = openStarted(AuthenticatorsActivity.class);
        // The server refuses the id, so the authenticators screen finishes, the intro is started
        // and the session id is cleared.
        await(authenticators::isFinishing);
        openStarted(IntroActivity.class);
        assertNull(CoreApplication.getSessionId());
    }

    /**
     * SettingsActivity puts its PreferenceFragment in android.R.id.content, which is where it is
     * looked up.
     */
    private static PreferenceFragment settings() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps Settings' Environment row (its dialog must open) and enters the ID. */
    private static void enterEnvironment(String id) {
        // Walks the list to the row whose key is pref_cidfidoenv, skipping rows that are not
        // Preference objects.
        ListView rows = settings().getView().findViewById(android.R.id.list);
        int row = 0;
        while (!(rows.getItemAtPosition(row) instanceof Preference)
                || !"pref_cidfidoenv".equals(((Preference) rows.getItemAtPosition(row)).getKey())) {
            row++;
        }
        // The row is clicked, rather than the preference set directly, so its dialog opens as it
        // would on a tap.
        rows.performItemClick(null, row, row);
        EditTextPreference environment = (EditTextPreference) rows.getItemAtPosition(row);
        assertTrue(environment.getDialog().isShowing());
        // OK on the dialog saves the text and triggers the preference change the app reacts to.
        environment.getEditText().setText(id);
        ((AlertDialog) environment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void tappingEnvironmentOnAFreshInstallLooksUpTheEnteredId() throws Exception {
        // Removing the environment id and pointing the URL elsewhere makes this look like a fresh
        // install, so the lookup's result shows up in the URL and port.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("pref_cidfidoenv")
                .putString("pref_server_url", "elsewhere").commit();
        enterEnvironment("DEV");
        // The lookup is asynchronous; once the id is stored, the URL and port are expected to
        // point at the test server on the loopback address.
        await(() -> "DEV".equals(PreferenceManager.getDefaultSharedPreferences(app()).getString("pref_cidfidoenv", null)));
        assertEquals(String.valueOf(TestSupport.server().port()),
                PreferenceManager.getDefaultSharedPreferences(app()).getString("pref_server_port", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getString("pref_server_url", "")
                .startsWith("127.0.0.1"));
    }

    @Test
    public void anUnknownEnvironmentIsRefused() {
        // An id the server does not know brings up an alert, and the server URL stays as setUp
        // wrote it.
        enterEnvironment("NOPE");
        await(() -> "Invalid Server Environment ID.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(app()).getString("pref_server_url", null));
    }

    /** Opens Settings with a known user and the stored environment record, with which the theme list is loaded. */
    private static PreferenceFragment settingsWithThemesFrom(String environmentRecord) {
        // Settings reads the stored environment record (cidenvjson) to find the theme server; a
        // user is added to the current environment's list before Settings opens.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_cidfidoenv", "QA")
                .putString("cidenvjson", environmentRecord).commit();
        CoreApplication.addUserToCurrentEnvEmailList("user@example.com");
        return settings();
    }

    /** The progress dialog shown while the theme list loads. */
    private static Dialog themesLoading() {
        // The first ProgressDialog among every dialog shown so far; get() throws if there is none,
        // so loading must already have begun.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
    }

    @Test
    public void theThemeListSkipsAMalformedTheme() throws Exception {
        // The middle theme has only an id, so it is expected to be dropped while its neighbours
        // keep their order.
        String themes = TestSupport.answering(200, "{\"themes\":[{\"id\":\"dxc\",\"name\":\"Default\",\"type\":\"ALL\"},"
                + "{\"id\":\"bad\"},{\"id\":\"gen\",\"name\":\"General\",\"type\":\"GEN\"}]}", new ArrayList<>());
        // The one-answer server's URL becomes the record's theme field.
        settingsWithThemesFrom("{\"theme\":\"" + themes + "\"}");
        // The loading dialog is hidden once the list has been read.
        await(() -> !themesLoading().isShowing());
        // mktEntries holds only the two complete themes, Default and then General.
        assertEquals(Arrays.asList("Default", "General"),
                CoreApplication.mktEntries.stream().map(Mkt_Entry::getName).collect(Collectors.toList()));
    }

    @Test
    public void anUnreadableEnvironmentRecordEndsTheThemeLoading() {
        settingsWithThemesFrom("not json");
        // A record that is not JSON ends loading at once, so the dialog is already hidden when
        // settings() returns and no await is needed.
        assertFalse(themesLoading().isShowing());
    }

    @Test
    public void resetAppClearsTheRegistrations() throws Exception {
        String email = TestSupport.signIn();
        IFidoSdk sdk = TestSupport.initialiseSdk(new CustomCaptureFragmentFactory());
        // The app ID is taken from a fresh registration request, so the keys are looked up under
        // the same app ID they are registered for.
        CoreApplication.setAppId(CoreApplication.getRelyingPartyComms().createRegPlusRequest().getFidoRegistrationRequest());
        Ceremony.register(sdk, "D409#0302", "1234");
        // Exactly one key exists for this user and app ID before the reset.
        assertEquals(1, sdk.getKeys(CoreApplication.getAppId(), email).size());

        Preference reset = settings().findPreference("pref_reset");
        // The click listener is called directly, and then the alert it shows is confirmed.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the reset no key is left for this user and app ID.
        assertEquals(0, sdk.getKeys(CoreApplication.getAppId(), email).size());
    }
}
