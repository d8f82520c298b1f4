/*
 * Covers out-of-band push approval. setUp signs in, hands a fresh push token to the messaging
 * service and registers a passcode authenticator. push() then asks the server for a push request
 * over HTTP and feeds the returned message data to the service. Helpers open the push screen,
 * choose the authenticator, answer the confirmation screen and read the request's status back from
 * the server. runAt switches whether the app counts as in the foreground, which the tests show
 * decides between starting the screen directly and posting a notification.
 */
package com.pelmevan.confidentid.fido;

import static com.pelmevan.confidentid.fido.TestSupport.app;
import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.awaitStarted;
import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static com.pelmevan.confidentid.fido.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import com.pelmevan.confidentid.fido.push.FidoFirebaseMessagingService;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.ui.ChooseAuthenticatorActivity;
import com.qualevik.fido.client.sdk.util.DataStoreHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Push requests as a signed-in user with a registered passcode gets them: the stand-in creates the request, and
 * the test hands its data to the messaging service as the host's messaging would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Authenticator id used both to register and to pick on the chooser screen.
     */
    private static final String PASSCODE = "D409#0302";

    /**
     * JUnit builds a new instance for each test, so every test gets its own token.
     */
    private final String token = "token-" + UUID.randomUUID();
    private String email;
    /** The push tokens the last push request was addressed to. */
    private List<String> addressedTo;

    @Before
    public void setUp() throws Exception {
        email = TestSupport.signIn();
        IFidoSdk sdk = TestSupport.initialiseSdk(new CustomCaptureFragmentFactory());
        // The token is handed over before registering, so the registration can carry it; the first
        // test checks that the server addresses pushes to it.
        Robolectric.setupService(FidoFirebaseMessagingService.class).onNewToken(token);
        Ceremony.register(sdk, PASSCODE, "1234");
    }

    /** Creates a push request at the stand-in and delivers its data to the service; returns that data. */
    @SuppressWarnings("unchecked")
    private Map<String, String> push() throws Exception {
        // The user's email, URL-encoded, names the recipient in the request path, and the body
        // gives the description that the push screen later shows.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.serverUrl() + "/oob/"
                + URLEncoder.encode(email, "UTF-8")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"description\":\"Sign in to the portal\"}".getBytes(StandardCharsets.UTF_8));
        }
        // Gson reads the JSON into plain maps and lists, so registration_ids arrives as a List and
        // data as a Map of its values.
        Map<String, Object> message = new Gson().fromJson(
                new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), Map.class);
        addressedTo = (List<String>) message.get("registration_ids");
        Map<String, String> data = (Map<String, String>) message.get("data");
        // The data is both delivered and returned, so tests can compare what the screen shows with
        // what was sent.
        deliver(data);
        return data;
    }

    private static void deliver(Map<String, String> data) {
        // Each call sets up a new service instance and hands it one message built from the data.
        Robolectric.setupService(FidoFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@push").setData(data).build());
    }

    private static String status(Map<String, String> data) {
        // Looks the request up by its instanceId value rather than its id.
        return CoreApplication.getRelyingPartyComms().pendingValidation(data.get("instanceId")).getStatus();
    }

    /** Puts the app's process at the importance (the foreground or the background). */
    private static void runAt(int importance) {
        // Replaces the shadow's process list with a single entry for this package at the given
        // importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = importance;
        process.pkgList = new String[]{app().getPackageName()};
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** The intent of the (only) notification posted. */
    private static Intent notificationIntent() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification and reads, from the shadow of its PendingIntent, the
        // intent it would launch.
        return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    /** The push screen shows the request's description and id. */
    private static void assertShows(PushActivity screen, Map<String, String> data) {
        // The expected text is the description, a newline, then "Id: " and the request id.
        assertEquals("Sign in to the portal\nId: " + data.get("id"),
                ((TextView) screen.findViewById(R.id.push_item_description)).getText().toString());
    }

    /** Opens the push screen the service started, taps the request and chooses the passcode. */
    private static ActivityController<PushActivity> tapAndChoose() {
        ActivityController<PushActivity> controller =
                Robolectric.buildActivity(PushActivity.class, awaitStarted()).setup();
        // Takes the next started-activity intent off the application's queue before the tap, so it
        // cannot be mistaken for the chooser's start.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the request starts the chooser, which chooseOnScreen answers with PASSCODE.
        controller.get().findViewById(R.id.layout_oobtransaction).performClick();
        Ceremony.chooseOnScreen(controller.get(), PASSCODE);
        return controller;
    }

    /** Answers the confirmation screen the push screen opened with one of its buttons. */
    private static void confirm(PushActivity screen, int button) {
        Intent toDisplay = awaitStarted();
        Activity display = openStarted(MyCustomDisplayTransactionActivity.class);
        display.findViewById(button).performClick();
        // The confirmation screen's result is delivered to the push screen by hand, against the
        // intent that started it; idle() then runs the push screen's handling of it.
        shadowOf(screen).receiveResult(toDisplay, shadowOf(display).getResultCode(), shadowOf(display).getResultIntent());
        idle();
    }

    @Test
    public void aPushRequestIsAddressedToThePushTokenSentAtRegistration() throws Exception {
        push();
        assertEquals(Collections.singletonList(token), addressedTo);
    }

    @Test
    public void aForegroundPushIsApprovedWithThePasscode() throws Exception {
        Map<String, String> data = push();
        PushActivity screen = tapAndChoose().get();
        assertShows(screen, data);
        confirm(screen, R.id.transaction_ok);
        // Confirming with OK leads to the capture screen, where the secret registered in setUp is
        // typed.
        Ceremony.enter(Ceremony.captureScreen(), "1234");
        await(() -> app().getString(R.string.transaction_validation_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // The server must record the approval as well; a success message on the client alone does
        // not pass.
        assertEquals("SUCCESSFUL", status(data));
    }

    @Test
    public void aCancelledPushIsCancelledAtTheServer() throws Exception {
        Map<String, String> data = push();
        ActivityController<PushActivity> controller = tapAndChoose();
        // Pausing before the confirmation and resuming after it mirrors the push screen being
        // covered while the confirmation screen is up.
        controller.pause();
        confirm(controller.get(), R.id.transaction_cancel);
        controller.resume();
        await(() -> controller.get().isFinishing() && "CANCELLED".equals(status(data)));
        // The cancel reaches the server as CANCELLED, and the user sees the user-cancelled
        // message.
        assertEquals(app().getString(R.string.uaf_error_user_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushReportedAsFraudReachesTheServerAsFraud() throws Exception {
        Map<String, String> data = push();
        PushActivity screen = tapAndChoose().get();
        confirm(screen, R.id.transaction_fraud);
        // At the server, fraud is kept apart from a cancel by its own status.
        await(() -> screen.isFinishing() && "FRAUD".equals(status(data)));
    }

    @Test
    public void aPushWhosePasscodeCannotReachTheServerEndsWithTheError() throws Exception {
        // A second sign-in gives a new user, registered under an SDK set up with one extra string
        // option and the secret "1357".
        email = TestSupport.signIn();
        Bundle serverChecked = new Bundle();
        serverChecked.putString("com.qualevik.sdk.passcode.ados.version", "2");
        Ceremony.register(TestSupport.initialiseSdk(new CustomCaptureFragmentFactory(), serverChecked), PASSCODE, "1357");
        push();
        PushActivity screen = tapAndChoose().get();
        confirm(screen, R.id.transaction_ok);
        // the screens' server connection keeps the context, and so the settings, of the first screen opened
        SharedPreferences screens = PreferenceManager.getDefaultSharedPreferences(
                ((RelyingPartyServerComms) BaseActivity.getRelyingPartyComms()).getContext());
        // The old port is saved so that the finally block can put it back; if it was null,
        // putString with null removes the key again.
        String port = screens.getString("pref_server_port", null);
        // Port 1 is set only after confirmation, so the earlier steps still reach the server and
        // the failure hits the step that sends the passcode data.
        screens.edit().putString("pref_server_port", "1").commit();
        try {
            Activity capture = Ceremony.captureScreen();
            Ceremony.enter(capture, "1357");
            await(capture::isFinishing);
            // The capture screen finishes, and the error dialog opens with the connection message.
            assertTrue(StepUp.dialogText().startsWith("Unable to connect to the server."));
        } finally {
            screens.edit().putString("pref_server_port", port).commit();
        }
    }

    @Test
    public void inTheBackgroundANotificationOpensThePushScreenWithTheRequest() throws Exception {
        // A cached process counts as background, so the service posts a notification instead of
        // starting the screen.
        runAt(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Map<String, String> data = push();
        idle();
        // Nothing has been started directly.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        PushActivity screen = Robolectric.buildActivity(PushActivity.class, notificationIntent()).setup().get();
        assertShows(screen, data);
        screen.findViewById(R.id.layout_oobtransaction).performClick();
        // Tapping the request on the screen opened from the notification starts the authenticator
        // chooser.
        assertEquals(ChooseAuthenticatorActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsHandedToTheClient() throws Exception {
        Robolectric.setupService(FidoFirebaseMessagingService.class).onNewToken("token-42");
        // The client keeps the token inside its JSON state under pushToken.
        assertEquals("token-42",
                new JSONObject(new DataStoreHelper().getString("fido.client.state")).getString("pushToken"));
    }

    @Test
    public void aRequestNoLongerPendingSaysSoAndStartsNoAuthentication() throws Exception {
        runAt(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Map<String, String> data = push();
        // The request is cancelled at the server while the app is in the background, so the first
        // delivery only posted a notification.
        CoreApplication.getRelyingPartyComms().cancelTransaction(data.get("id"), false);
        runAt(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The same data is delivered again, now with the app in the foreground.
        deliver(data);
        AtomicBoolean checked = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks in order, so once this marker has run, any AsyncTask work
        // the delivery queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
        await(checked::get);
        idle();
        // Even in the foreground, no screen is started for a request that is no longer pending.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        PushActivity screen = Robolectric.buildActivity(PushActivity.class, notificationIntent()).setup().get();
        screen.findViewById(R.id.layout_oobtransaction).performClick();
        TextView said = screen.findViewById(R.id.trans_status);
        // The screen opened from the earlier notification reports the request as complete and
        // finishes without starting the chooser.
        await(() -> "Transaction is already complete.".equals(said.getText().toString()));
        assertTrue(screen.isFinishing());
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aPushWhoseEnvironmentCannotBeLookedUpSaysSo() {
        // Port 1 on the loopback address makes the environment lookup fail.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("cidgwconfig", "http://127.0.0.1:1").commit();
        // The intent carries a transaction id and an environment name, as a push would, and the
        // screen has to look the environment up.
        Intent intent = new Intent(app(), PushActivity.class).putExtra("transaction_id", "x").putExtra("pushCidEnv", "QA");
        Robolectric.buildActivity(PushActivity.class, intent).setup();
        // Waits for a dialog whose description view shows the service-error string.
        await(() -> ShadowDialog.getLatestDialog() != null && app().getString(R.string.cid_svc_err).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content_desc)).getText().toString()));
    }
}
