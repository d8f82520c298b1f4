/*
 * Tests the step-up transaction screens reached from the home menu, running the app against the
 * test relying-party server. setUp signs in, initialises the SDK and registers the passcode
 * "1234", in that order, and later tests enter that same code. Most tests open a menu item,
 * approve or refuse the confirmation through StepUp and Ceremony, and check two things: the screen
 * that opens and the newest history entry, read as history().get(0). Text and images arrive
 * asynchronously, so every check on them first waits until the view is filled.
 */
package com.pelmevan.confidentid.fido;

import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import com.pelmevan.confidentid.fido.model.CreateTransactionAuthRequest;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The step-up transactions, their confirmation screen and the history, opened from the home menu by a signed-in
 * user with a registered passcode, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    @Before
    public void setUp() throws Exception {
        // Picasso.get() takes its context from this provider, so the card and QR screens can load
        // images only once it is set up.
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSupport.signIn();
        // Registering the passcode here gives every test an authenticator;
        // aUserWithNoAuthenticatorIsToldSo signs in again to reach the state without one.
        Ceremony.register(TestSupport.initialiseSdk(new CustomCaptureFragmentFactory()), StepUp.PASSCODE, "1234");
    }

    private static TransactionActivity open(int item) {
        // Returns the TransactionActivity that the home menu item starts, so callers can drive its
        // confirmation and capture screens.
        TestSupport.openFromHome(item);
        return openStarted(TransactionActivity.class);
    }

    private static String shownText(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // The text is set after a server round trip, so this waits for a non-empty value before
        // reading it.
        StepUp.awaitWithClock(() -> view.getText().length() > 0);
        return view.getText().toString();
    }

    @Test
    public void theIdCardShowsTheServersCardWithItsQrCode() throws Exception {
        StepUp.approve(open(R.id.nav_idcard));
        VirtualIDcardActivity card = StepUp.opened(VirtualIDcardActivity.class);
        // Expects a 16-digit number between asterisks, for example "*1234567890123456*".
        assertTrue(shownText(card, R.id.vinfo).matches("\\*\\d{16}\\*"));
        StepUp.awaitWithClock(() -> ((ImageView) card.findViewById(R.id.imageQR)).getDrawable() != null);
        // qrText decodes the rendered QR image, so this checks the encoded content and not only
        // that a bitmap was drawn.
        assertTrue(StepUp.qrText(card.findViewById(R.id.imageQR)).startsWith("dxc-ConfidentID|MemberID=xxxx"));
        assertEquals("SUCCESSFUL", StepUp.history().get(0).getStatus());
    }

    @Test
    public void theBoardingPassCarriesTheServersCodeInItsQrCode() throws Exception {
        StepUp.approve(open(R.id.nav_boarding_pass));
        VirtualBoardingPassActivity pass = StepUp.opened(VirtualBoardingPassActivity.class);
        ImageView qr = pass.findViewById(R.id.imageQR);
        StepUp.awaitWithClock(() -> qr.getDrawable() != null);
        // A match would be "dxc-ConfidentID-BoardingPass|anything|Code=0123456789", with exactly
        // ten digits at the end.
        assertTrue(StepUp.qrText(qr).matches("dxc-ConfidentID-BoardingPass\\|.*\\|Code=\\d{10}"));
    }

    @Test
    public void aNewDeviceCodeIsShownWithTheEnvironmentAndAsQrCode() throws Exception {
        // The environment name set here becomes the token's prefix, so the token must look like
        // "qa-12345678".
        CoreApplication.setCidServerEnv("qa", TestSupport.serverUrl());
        StepUp.approve(open(R.id.nav_device_code));
        DeviceCodeActivity code = StepUp.opened(DeviceCodeActivity.class);
        String token = shownText(code, R.id.code);
        assertTrue(token.matches("qa-\\d{8}"));
        StepUp.awaitWithClock(() -> ((ImageView) code.findViewById(R.id.qrcode)).getDrawable() != null);
        // The QR code must carry exactly the token shown as text.
        assertEquals(token, StepUp.qrText(code.findViewById(R.id.qrcode)));
    }

    @Test
    public void theInBandTestReportsItsResultOnTheScreen() {
        TransactionActivity tx = open(R.id.nav_inband_test);
        StepUp.approve(tx);
        // The result view turns visible only when the in-band test has finished, and only then is
        // the status text final.
        await(() -> tx.findViewById(R.id.inband_fido_test_result).getVisibility() == View.VISIBLE);
        assertEquals(tx.getString(R.string.inband_fido_test_complete), shownText(tx, R.id.textView));
    }

    @Test
    public void aVirtualCardIsRequestedForTheAmountAndExpiryEntered() {
        TestSupport.openFromHome(R.id.nav_vcard);
        VCardRequestActivity request = openStarted(VCardRequestActivity.class);
        // Submitting with both fields empty must be refused before anything reaches the server.
        request.findViewById(R.id.submitRQ).performClick();
        assertEquals("Incomplete input data.", StepUp.dialogText());
        ((EditText) request.findViewById(R.id.editAmount)).setText(".");
        ((EditText) request.findViewById(R.id.editExpDate)).setText("08/29");
        // An amount of just "." still counts as incomplete, even with an expiry date filled in.
        request.findViewById(R.id.submitRQ).performClick();
        assertEquals("Incomplete input data.", StepUp.dialogText());
        ((EditText) request.findViewById(R.id.editAmount)).setText("25");
        // With amount 25 the request goes through, and the history description formats it as
        // "$25.00".
        request.findViewById(R.id.submitRQ).performClick();
        StepUp.approve(request);
        VirtualcardActivity card = StepUp.opened(VirtualcardActivity.class);
        assertTrue(shownText(card, R.id.vinfo).matches("\\d{16}"));
        // The expiry is shown exactly as entered, with "EXP " in front.
        assertEquals("EXP 08/29", shownText(card, R.id.vcexp));
        StepUp.awaitWithClock(() -> ((ImageView) card.findViewById(R.id.imageBarCode)).getDrawable() != null);
        assertEquals("Virtual Card of $25.00", StepUp.history().get(0).getDescription());
    }

    @Test
    public void theBonusCardIsRequestedAtOnce() {
        VCardRequestActivity request = Robolectric.buildActivity(VCardRequestActivity.class,
                new Intent(TestSupport.app(), VCardRequestActivity.class).putExtra("BONUS-CARD", true)).setup().get();
        StepUp.approve(request);
        // Waits for the card's image, so that no image load of this test is still on its way when the next starts.
        assertTrue(shownText(StepUp.opened(VirtualcardActivity.class), R.id.vinfo).matches("\\d{16}"));
        assertEquals("Virtual Card of $100.00", StepUp.history().get(0).getDescription());
    }

    @Test
    public void aCardWhoseImageCannotBeLoadedIsShownAll() {
        // Points the "mkt_url" preference at port 1 on the local host, so the image loads meant to
        // fail fail rather than succeed.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("mkt_url", "http://127.0.0.1:1").commit();
        StepUp.approve(Robolectric.buildActivity(VCardRequestActivity.class,
                new Intent(TestSupport.app(), VCardRequestActivity.class).putExtra("BONUS-CARD", true)).setup().get());
        // The card number must still show when its image is missing, and the ID card after it must
        // not be affected either.
        assertTrue(shownText(StepUp.opened(VirtualcardActivity.class), R.id.vinfo).matches("\\d{16}"));
        StepUp.approve(open(R.id.nav_idcard));
        assertTrue(shownText(StepUp.opened(VirtualIDcardActivity.class), R.id.vinfo).matches("\\*\\d{16}\\*"));
    }

    /** Refuses an ID card transaction on the confirmation screen (a button, or the countdown for 0). */
    private static String refused(int button) {
        TransactionActivity tx = open(R.id.nav_idcard);
        Ceremony.chooseOnScreen(tx, StepUp.PASSCODE);
        // StepUp.confirmationScreen is passed 0 when no button is pressed and the countdown is
        // left to run out.
        Activity screen = StepUp.confirmationScreen(button);
        if (button == 0) {
            // Advances the main looper by 31 seconds so that the countdown on the confirmation
            // screen expires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        }
        StepUp.answer(tx, screen);
        // Waits both for the transaction screen to finish and for the server to move the entry out
        // of PENDING, so the status checks that follow see the final state.
        await(() -> tx.isFinishing() && !"PENDING".equals(StepUp.history().get(0).getStatus()));
        // The confirmation screen reports its choice to the caller in the "status" extra of its
        // result intent.
        return shadowOf(screen).getResultIntent().getStringExtra("status");
    }

    @Test
    public void cancellingOnTheConfirmationScreenCancelsAtTheServer() {
        assertEquals("CANCEL", refused(R.id.transaction_cancel));
        assertEquals("CANCELLED", StepUp.history().get(0).getStatus());
    }

    @Test
    public void fraudOnTheConfirmationScreenEndsTheTransaction() {
        // The screen reports FRAUD, but the server records the same CANCELLED status as a plain
        // cancel.
        assertEquals("FRAUD", refused(R.id.transaction_fraud));
        assertEquals("CANCELLED", StepUp.history().get(0).getStatus());
    }

    @Test
    public void theCountdownRunningOutCancels() {
        assertEquals("CANCEL", refused(0));
        assertEquals("CANCELLED", StepUp.history().get(0).getStatus());
    }

    @Test
    public void aWrongPasscodeIsReportedToTheServer() throws Exception {
        TransactionActivity tx = open(R.id.nav_inband_test);
        Ceremony.chooseOnScreen(tx, StepUp.PASSCODE);
        StepUp.answer(tx, StepUp.confirmationScreen(R.id.transaction_ok));
        Activity capture = Ceremony.captureScreen();
        // A wrong passcode must reach the server as a failed attempt on this request id, and the
        // screen stays open for a retry.
        Ceremony.enter(capture, "0000");
        rpserver.RelyingPartyStandIn server = TestSupport.server();
        await(() -> server.failedAttempts(tx.mAuthRequestId) == 1);
        // The correct code entered on the same capture screen then completes the in-band test.
        Ceremony.enter(capture, "1234");
        await(() -> tx.findViewById(R.id.inband_fido_test_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aUserWithNoAuthenticatorIsToldSo() throws Exception {
        // Signing in again leaves this user without the passcode registered in setUp, so starting
        // a transaction must show the no-authenticator dialog.
        TestSupport.signIn();
        open(R.id.nav_idcard);
        assertEquals("No registered authenticator found.", StepUp.dialogText());
    }

    @Test
    public void singleShotModeValidatesTheClientsOwnRequest() {
        // In single-shot mode there is no confirmation screen, so the capture screen follows the
        // authenticator choice directly.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
                .putBoolean("pref_singleshot_tx", true).commit();
        TransactionActivity tx = open(R.id.nav_inband_test);
        Ceremony.chooseOnScreen(tx, StepUp.PASSCODE);
        Ceremony.enter(Ceremony.captureScreen(), "1234");
        await(() -> tx.findViewById(R.id.inband_fido_test_result).getVisibility() == View.VISIBLE);
        // The history description is the one the client put in its own request.
        assertEquals("Inband FIDO Test Transaction", StepUp.history().get(0).getDescription());
    }

    @Test
    public void theHistoryListsTheUsersTransactionsWithStatusColours() {
        StepUp.approve(open(R.id.nav_inband_test));
        // Waits until the first transaction has succeeded, so the history holds one successful and
        // one cancelled entry.
        await(() -> "SUCCESSFUL".equals(StepUp.history().get(0).getStatus()));
        CreateTransactionAuthRequest pay = new CreateTransactionAuthRequest();
        pay.setTransactionDescription("Pay 10");
        IRelyingPartyComms comms = CoreApplication.getRelyingPartyComms();
        // Creates a second transaction directly through the relying-party comms and cancels it at
        // once, without any screen.
        comms.cancelTransaction(comms.createTransactionAuthRequest(pay).getAuthenticationRequestId(), false);

        TestSupport.openFromHome(R.id.nav_history);
        RecyclerView list = openStarted(TransHistoryActivity.class).findViewById(R.id.transhist_rv);
        // The adapter is set only after the fetch returns, so the wait checks both that it exists
        // and that it holds two rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Expects red in the first row and blue in the second; a change to the list's order or to
        // either colour breaks this.
        assertEquals(Color.RED, statusColour(list, 0));
        assertEquals(Color.BLUE, statusColour(list, 1));
    }

    /** The colour the status of a row of the history is shown in. */
    @SuppressWarnings("unchecked")
    private static int statusColour(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creates and binds a row by hand with view type 0, so no layout pass or scrolling is
        // needed to read its text.
        RecyclerView.ViewHolder row = rows.createViewHolder(list, 0);
        rows.bindViewHolder(row, position);
        Spanned text = (Spanned) ((TextView) row.itemView.findViewById(R.id.th_description)).getText();
        ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Takes the last colour span, so the status must be the last coloured part of the
        // description; the code fails if the text has no span.
        return colours[colours.length - 1].getForegroundColor();
    }

    @Test
    public void anEmptyHistorySaysSo() {
        TestSupport.openFromHome(R.id.nav_history);
        // the fetch runs in the background once the screen is laid out
        List<Runnable> fetch = new ArrayList<>();
        // Collects the history fetch instead of running it, so the test controls when the fetch
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(fetch::add);
        openStarted(TransHistoryActivity.class);
        // Lets the screen lay out, which queues the fetch; fetch.get(0) fails if nothing was
        // queued by then.
        TestSupport.idle();
        // Runs the fetch on its own thread, off the main looper, while dialogText waits for the
        // empty-history dialog.
        new Thread(fetch.get(0)).start();
        assertEquals("No transaction found.", StepUp.dialogText());
    }
}
