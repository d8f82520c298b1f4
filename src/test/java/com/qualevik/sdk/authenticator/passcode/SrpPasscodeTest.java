/*
 * Runs the passcode authenticator with the ADoS version set to "2" in the initialisation bundle.
 * setUp registers passcode 1357 for D409#0302. Each test then starts a "Pay 40" transaction and
 * enters passcodes on its capture screen. It either has the server validate the final response, or
 * reads the pin_info text that reports a refusal while the ceremony stays open.
 */
package com.qualevik.sdk.authenticator.passcode;

import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import static com.pelmevan.confidentid.fido.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.Ceremony;
import com.pelmevan.confidentid.fido.CoreApplication;
import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.TestSupport;
import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateTransactionAuthRequest;
import com.pelmevan.confidentid.fido.uaf.UafServerResponseCodes;
import com.qualevik.fido.client.sdk.core.IFidoSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The passcode checked by the server with SRP-6a (the setting that makes Ntvfuncs pass ADoS passcode version 2).
 */
@RunWith(RobolectricTestRunner.class)
public class SrpPasscodeTest {

    private IFidoSdk sdk;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        Bundle configuration = new Bundle();
        configuration.putString("com.qualevik.sdk.passcode.ados.version", "2");
        sdk = TestSupport.initialiseSdk(new CustomCaptureFragmentFactory(), configuration);
        // Every test authenticates against this registration, so it must complete before any of
        // them start.
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, Ceremony.register(sdk, "D409#0302", "1357").getFidoResponseCode().intValue());
    }

    /** Starts a transaction authentication with the passcode; returns its capture screen. */
    private Activity authenticate(Ceremony ceremony, CreateAuthRequestResponse request) {
        ceremony.authenticationRequestId = request.getAuthenticationRequestId();
        sdk.authenticate(request.getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None, ceremony);
        return Ceremony.captureScreen();
    }

    private CreateAuthRequestResponse transaction() {
        CreateTransactionAuthRequest request = new CreateTransactionAuthRequest();
        request.setTransactionDescription("Pay 40");
        return CoreApplication.getRelyingPartyComms().createTransactionAuthRequest(request);
    }

    private static String info(Activity screen) {
        // Idling first lets the work queued by the last entry update the text before it is read.
        TestSupport.idle();
        return ((TextView) screen.findViewById(R.id.pin_info)).getText().toString();
    }

    /** Waits for the ceremony to end and gives the server's answer to its response. */
    private static int validated(CreateAuthRequestResponse request, Ceremony ceremony) {
        await(ceremony::ended);
        assertNull(ceremony.error);
        // Returns the server's response code for the ceremony's final response; a ceremony that
        // ended with an error fails at assertNull first.
        return Ceremony.validate(request, ceremony.response);
    }

    @Test
    public void theServerChecksThePasscodeBeforeTheTransactionIsApproved() {
        CreateAuthRequestResponse request = transaction();
        Ceremony ceremony = new Ceremony("D409#0302");
        Ceremony.enter(authenticate(ceremony, request), "1357");
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, validated(request, ceremony));
    }

    @Test
    public void aWrongPasscodeIsRefusedByTheServerAndTheRightOneThenApproves() {
        CreateAuthRequestResponse request = transaction();
        Ceremony ceremony = new Ceremony("D409#0302");
        Activity screen = authenticate(ceremony, request);
        Ceremony.enter(screen, "2468");
        // A wrong passcode only shows the not-matched message. The ceremony stays open, so the
        // right passcode can be entered on the same screen.
        await(() -> info(screen).equals(screen.getString(R.string.ados_error_not_matched)));
        assertFalse(ceremony.ended());
        Ceremony.enter(screen, "1357");
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, validated(request, ceremony));
    }

    @Test
    public void anEmptyRangeIsAnEmptySequence() {
        assertEquals(0, new CharArraySequence(new char[0]).length());
        // subSequence(4, 4) on a four-character array is the empty range at the end, giving ""
        // rather than an error.
        assertEquals("", new CharArraySequence("1357".toCharArray()).subSequence(4, 4).toString());
    }

    @Test
    public void aServerProofThatDoesNotMatchIsRefused() {
        Ceremony ceremony = new Ceremony("D409#0302");
        // Prefixing the M2 value with "////" changes the server's proof. The client shows the
        // mutual-authentication message and keeps the ceremony open instead of finishing.
        ceremony.serverAnswer = answer -> answer.replace("\"M2\":\"", "\"M2\":\"////");
        Activity screen = authenticate(ceremony, transaction());
        Ceremony.enter(screen, "1357");
        await(() -> info(screen).equals(screen.getString(R.string.ados_error_mutual_authentication)));
        assertFalse(ceremony.ended());
    }
}
