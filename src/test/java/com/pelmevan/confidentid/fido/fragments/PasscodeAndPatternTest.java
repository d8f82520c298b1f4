/*
 * Runs FIDO registration and transaction approval through the SDK with the app's custom passcode
 * and pattern capture screens, and checks the screens' messages and the server's verdicts. Each
 * test passes a Ceremony to the SDK as its callback and later reads the response, error, failure
 * count and failed-attempt bundles it collects. The test takes the capture Activity from
 * Ceremony.captureScreen and types into it with Ceremony.enter. Because the SDK finishes on later
 * looper turns, a test calls await or idle before it reads the ceremony. setUp signs in before
 * each test, so any authenticator a test approves with must be registered inside that same test.
 */
package com.pelmevan.confidentid.fido.fragments;

import static com.pelmevan.confidentid.fido.Ceremony.transaction;
import static com.pelmevan.confidentid.fido.Ceremony.validate;
import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.Ceremony;
import com.pelmevan.confidentid.fido.CoreApplication;
import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.TestSupport;
import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.uaf.UafServerResponseCodes;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration and authentication through the passcode and pattern screens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeAndPatternTest {

    /**
     * The account that signIn returns; each failed-attempt bundle must name this account.
     */
    private String email;
    private IFidoSdk sdk;

    @Before
    public void setUp() throws Exception {
        email = TestSupport.signIn();
        // The custom factory supplies the passcode and pattern fragments that these tests type
        // into.
        sdk = TestSupport.initialiseSdk(new CustomCaptureFragmentFactory());
    }

    @Test
    public void aRegisteredPasscodeApprovesATransaction() {
        // The passcode 1357 must be registered first, because the authentication below can only
        // complete against a registered key.
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, Ceremony.register(sdk, "D409#0302", "1357").getFidoResponseCode().intValue());

        CreateAuthRequestResponse request = transaction("Pay 25 to Alice");
        Ceremony ceremony = new Ceremony("D409#0302");
        // The ceremony carries the same authenticator id that was registered, and no filter
        // narrows the SDK's choice of authenticator.
        sdk.authenticate(request.getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None, ceremony);
        Ceremony.enter(Ceremony.captureScreen(), "1357");
        // Typing the passcode does not end the ceremony on the spot, so the test waits for the
        // ceremony to end before it reads the response.
        await(ceremony::ended);
        assertNull(ceremony.error);
        assertNotNull(ceremony.shown);
        // The server checks the signed response against the transaction it issued.
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, validate(request, ceremony.response));
        // the same response cannot approve the transaction twice
        assertEquals(1498, validate(request, ceremony.response));
    }

    @Test
    public void aWrongPatternIsAFailedAttemptReportedToTheCaller() {
        // The registration result is not checked here; the pattern 14789 only needs to exist for
        // the attempts below.
        Ceremony.register(sdk, "D409#0502", "14789");

        CreateAuthRequestResponse request = transaction("Add payee Bob");
        Ceremony ceremony = new Ceremony("D409#0502");
        sdk.authenticate(request.getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None, ceremony);
        Activity screen = Ceremony.captureScreen();
        // A wrong pattern leaves the screen open and shows the not-matched text; it does not end
        // the ceremony.
        Ceremony.enter(screen, "12369");
        assertEquals(screen.getString(R.string.pattern_not_matched),
                ((TextView) screen.findViewById(R.id.pattern_info)).getText().toString());
        Bundle attempt = ceremony.failedAttempts.get(0);
        assertEquals(email, attempt.getString("userAccount"));
        assertEquals(1, attempt.getInt("attempt"));
        // Attempt 1 with 4 remaining gives a limit of 5 tries in all, and the authenticator stays
        // unlocked after one miss.
        assertEquals(4, attempt.getInt("attemptsRemaining"));
        assertEquals("UNLOCKED", attempt.getString("lockStatus"));
        assertTrue(attempt.getInt("errorCode") != 0);
        // The app id is set from this request before getAppId reads it, so the key lookup uses
        // this request's app id. This shows that the reported key id belongs to the signed-in
        // account.
        CoreApplication.setAppId(request.getFidoAuthenticationRequest());
        assertTrue(sdk.getKeys(CoreApplication.getAppId(), email).contains(attempt.getString("userAuthKeyId")));

        // The right pattern on the same screen still completes the ceremony after the failed try.
        Ceremony.enter(screen, "14789");
        await(ceremony::ended);
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, validate(request, ceremony.response));
    }

    @Test
    public void passcodeRegistrationChecksLengthAndConfirmation() {
        Ceremony ceremony = new Ceremony("D409#0302");
        // This registration goes straight to sdk.register instead of Ceremony.register, so the
        // test can drive the screen's entry and confirmation one step at a time.
        sdk.register(CoreApplication.getRelyingPartyComms().createRegPlusRequest().getFidoRegistrationRequest(), ceremony);
        Activity screen = Ceremony.captureScreen();
        TextView info = screen.findViewById(R.id.pin_info);

        // The first entry sets the passcode and the second confirms it; 4321 does not match 1234,
        // so the mismatch message appears.
        Ceremony.enter(screen, "1234");
        Ceremony.enter(screen, "4321");
        assertEquals(screen.getString(R.string.passcode_mismatch), info.getText().toString());

        Ceremony.enter(screen, "12");
        Ceremony.enter(screen, "12");
        // A matching two-digit pair is refused with the too-short text formatted with 4, and no
        // response is produced.
        assertEquals(screen.getString(R.string.passcode_too_short, 4), info.getText().toString());
        assertNull(ceremony.response);

        // Four matching digits pass both checks, so registration completes with no error.
        Ceremony.enter(screen, "2580");
        Ceremony.enter(screen, "2580");
        await(ceremony::ended);
        assertNull(ceremony.error);
    }

    @Test
    public void leavingTheCaptureScreenCancels() {
        Ceremony ceremony = new Ceremony("D409#0302");
        // The test keeps the operation handle so it can cancel the UI again after the user has
        // already left the screen.
        IUafCancellableClientOperation operation = sdk.register(
                CoreApplication.getRelyingPartyComms().createRegPlusRequest().getFidoRegistrationRequest(), ceremony);
        Activity screen = Ceremony.captureScreen();
        // Pressing back on the capture screen reports USER_CANCELLED with that error's localized
        // message.
        screen.onBackPressed();
        idle();
        assertEquals(Error.USER_CANCELLED.getCode(), ceremony.error.getCode());
        assertEquals(screen.getString(R.string.uaf_error_user_cancelled), ceremony.error.getMessage());
        operation.cancelAuthenticationUI();
        idle();
        // Cancelling the UI after the user has cancelled does not count a second failure.
        assertEquals(1, ceremony.failures);
    }
}
