/*
 * Exercises the FIDO client SDK end to end under Robolectric. Each test signs in, builds an
 * initialised sdk with a custom capture-fragment factory, and drives registration, authentication,
 * deregistration, reset and unlock through IFidoSdk. Requests come from CoreApplication's
 * relying-party comms. Outcomes are read from Ceremony objects, and key counts come from getKeys
 * under the signed-in email and the app ID. Asynchronous calls are followed by idle() or await()
 * before any assertion, so the ceremony's callbacks have run by the time its fields are read.
 */
package com.qualevik.fido.client.sdk;

import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmevan.confidentid.fido.Ceremony;
import com.pelmevan.confidentid.fido.CoreApplication;
import com.pelmevan.confidentid.fido.TestSupport;
import com.pelmevan.confidentid.fido.model.CreateAuthenticatorResponse;
import com.pelmevan.confidentid.fido.model.CreateRegRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateTransactionAuthRequest;
import com.pelmevan.confidentid.fido.uaf.UafServerResponseCodes;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.fido.client.sdk.util.DataStoreHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the FIDO client, through its public calls as the app makes them, with requests from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FidoClientTest {

    /**
     * Both AAIDs match the pattern D409#0 followed by three digits, so the rewrite in
     * refusesWhatItCannotServe replaces either one wherever it appears in a request.
     */
    private static final String PASSCODE = "D409#0302";
    private static final String PATTERN = "D409#0502";

    private String email;
    private IFidoSdk sdk;

    @Before
    public void setUp() throws Exception {
        // The email returned here is the user that getKeys and unlock are queried with.
        email = TestSupport.signIn();
        sdk = TestSupport.initialiseSdk(new CustomCaptureFragmentFactory());
    }

    /**
     * Hands a fresh registration request's text to setAppId and returns what getAppId then holds.
     * Tests call this before registering so that getKeys looks under the same app ID their
     * registrations carry.
     */
    private String appId() {
        String request = CoreApplication.getRelyingPartyComms().createRegPlusRequest().getFidoRegistrationRequest();
        CoreApplication.setAppId(request);
        return CoreApplication.getAppId();
    }

    /**
     * Only starts the registration and lets pending work run; no passcode is entered. Callers
     * either read an early error straight from the returned ceremony or drive its capture screen
     * themselves.
     */
    private Ceremony register(String request) {
        Ceremony ceremony = new Ceremony(PASSCODE);
        sdk.register(request, ceremony);
        idle();
        return ceremony;
    }

    @Test
    public void refusesWhatItCannotServe() {
        // Each case below corrupts one part of an otherwise valid request, so the error code shows
        // which check refused it.
        assertEquals(Error.PROTOCOL_ERROR.getCode(), register("not a UAF message").error.getCode());

        String request = CoreApplication.getRelyingPartyComms().createRegPlusRequest().getFidoRegistrationRequest();
        // Rewriting every appID value to "unknown" yields UNTRUSTED_FACET_ID rather than a
        // protocol error.
        assertEquals(Error.UNTRUSTED_FACET_ID.getCode(),
                register(request.replaceAll("\"appID\":\"[^\"]*\"", "\"appID\":\"unknown\"")).error.getCode());
        // Rewriting every matching AAID in the policy to ABCD#0001 leaves nothing the device can
        // offer, so the registration ends with NO_SUITABLE_AUTHENTICATOR.
        assertEquals(Error.NO_SUITABLE_AUTHENTICATOR.getCode(),
                register(request.replaceAll("D409#0[0-9]{3}", "ABCD#0001")).error.getCode());

        // a transaction for a user with no key here: nothing to authenticate with
        Ceremony authentication = new Ceremony(PASSCODE);
        sdk.authenticate(request.replace("\"op\":\"Reg\"", "\"op\":\"Auth\""), IFidoSdk.AuthenticatorFilter.None,
                authentication);
        idle();
        assertEquals(Error.NO_SUITABLE_AUTHENTICATOR.getCode(), authentication.error.getCode());
    }

    @Test
    public void keysNeverStoredReadAsTheirDefaults() {
        // -1 is what getInt gives for an absent key, so a stored -1 cannot be told apart from no
        // value.
        assertFalse(new DataStoreHelper().getBoolean("never.stored"));
        assertEquals(-1, new DataStoreHelper().getInt("never.stored"));
    }

    @Test
    public void everyOperationBeforeInitialiseIsAnError() {
        // Returning the wrapper itself as the application context hands the factory a context
        // other than the app's, and the test expects the sdk it gets back never to have been
        // initialised.
        IFidoSdk fresh = FidoSdkFactory.getFidoSdk(new android.content.ContextWrapper(TestSupport.app()) {
            @Override
            public android.content.Context getApplicationContext() {
                return this;
            }
        });
        Ceremony ceremony = new Ceremony(PASSCODE);
        fresh.register(CoreApplication.getRelyingPartyComms().createRegPlusRequest().getFidoRegistrationRequest(),
                ceremony);
        idle();
        // The asynchronous call reports NOT_INITIALISED through the ceremony, while the
        // synchronous discover throws UafProcessingException carrying the same error.
        assertEquals(Error.NOT_INITIALISED.getCode(), ceremony.error.getCode());
        assertEquals(Error.NOT_INITIALISED,
                assertThrows(UafProcessingException.class, fresh::discover).getError());
    }

    @Test
    public void theServersVerdictKeepsOrDropsTheNewKey() {
        String appId = appId();
        CreateRegRequestResponse refused = CoreApplication.getRelyingPartyComms().createRegPlusRequest();
        Ceremony ceremony = register(refused.getFidoRegistrationRequest());
        Activity screen = Ceremony.captureScreen();
        // The new passcode goes in twice on the capture screen, and only then does the ceremony
        // end.
        Ceremony.enter(screen, "2468");
        Ceremony.enter(screen, "2468");
        await(ceremony::ended);
        // Reporting a server failure for this response drops the key it created, so the count is
        // zero.
        sdk.notifyUafResult(ceremony.response, UafServerResponseCodes.INTERNAL_SERVER_ERROR);
        assertEquals(0, sdk.getKeys(appId, email).size());

        // Ceremony.register runs the whole flow, server verdict included, and OPERATION_COMPLETED
        // keeps the key: 0 becomes 1.
        CreateAuthenticatorResponse kept = Ceremony.register(sdk, PASSCODE, "1357");
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, kept.getFidoResponseCode().intValue());
        assertEquals(1, sdk.getKeys(appId, email).size());
    }

    @Test
    public void matchingListMarksRegisteredAuthenticators() throws Exception {
        String appId = appId();
        String policy = CoreApplication.getRelyingPartyComms().getPolicy("regPlus").getPolicyInfo().getPolicy();
        Ceremony.register(sdk, PASSCODE, "1357");
        AuthenticatorReg[] matching = sdk.getMatchingAuthenticatorList(policy, email, appId);
        // There is one entry per discovered authenticator. Only the one registered above,
        // PASSCODE, is flagged registered, and every icon is a PNG data URI.
        assertEquals(sdk.discover().getAvailableAuthenticators().length, matching.length);
        for (AuthenticatorReg authenticator : matching) {
            assertEquals(authenticator.getAaid().equals(PASSCODE), authenticator.isRegistered());
            assertTrue(authenticator.getIcon().startsWith("data:image/png;base64,"));
        }
        // A policy that accepts only the PATTERN AAID narrows the list to that single entry.
        assertEquals(1, sdk.getMatchingAuthenticatorList("{\"accepted\":[[{\"aaid\":[\"D409#0502\"]}]]}",
                email, appId).length);
    }

    @Test
    public void deregisterAndResetRemoveKeysOfExactlyTheirApp() {
        String appId = appId();
        Ceremony.register(sdk, PASSCODE, "1357");
        Ceremony.register(sdk, PATTERN, "1478");
        assertEquals(2, sdk.getKeys(appId, email).size());

        // A one-element array lets the anonymous callback set the flag. The failure branch throws,
        // so any failed deregistration fails the test.
        boolean[] done = new boolean[1];
        IUafDeregistrationCallback callback = new IUafDeregistrationCallback() {
            @Override
            public void onUafDeregistrationComplete() {
                done[0] = true;
            }

            @Override
            public void onUafDeregistrationFailed(int errorCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        };
        // A reset with an empty app ID still completes, but both keys remain.
        sdk.reset("", callback);
        idle();
        assertTrue(done[0]);
        assertEquals(2, sdk.getKeys(appId, email).size());

        String id = CoreApplication.getRelyingPartyComms().listAuthenticators().getAuthenticatorInfoList()[0].getId();
        // deleteAuthenticator on the first listed authenticator gives the deregistration message,
        // and applying it removes exactly one of the two keys.
        sdk.deregister(CoreApplication.getRelyingPartyComms().deleteAuthenticator(id), callback);
        idle();
        assertEquals(1, sdk.getKeys(appId, email).size());

        // A reset naming the app ID removes the remaining key.
        sdk.reset(appId, callback);
        idle();
        assertEquals(0, sdk.getKeys(appId, email).size());
    }

    @Test
    public void anAuthenticatorLocksAfterFiveFailedAttemptsUntilUnlocked() throws Exception {
        String appId = appId();
        Ceremony.register(sdk, PASSCODE, "1357");
        CreateTransactionAuthRequest transaction = new CreateTransactionAuthRequest();
        transaction.setTransactionDescription("Pay 10");
        Ceremony ceremony = new Ceremony(PASSCODE);
        sdk.authenticate(CoreApplication.getRelyingPartyComms().createTransactionAuthRequest(transaction)
                .getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None, ceremony);
        Activity screen = Ceremony.captureScreen();
        // error is checked before each entry, so the lockout can only come from the fifth wrong
        // passcode and not from an earlier one.
        for (int attempt = 1; attempt <= 5; attempt++) {
            assertNull(ceremony.error);
            Ceremony.enter(screen, "0000");
        }
        idle();
        assertEquals(Error.USER_LOCKOUT.getCode(), ceremony.error.getCode());
        assertEquals(5, ceremony.failedAttempts.size());
        // failedAttempts holds one bundle per failure, and the fifth reports 0 attempts remaining.
        assertEquals(0, ceremony.failedAttempts.get(4).getInt("attemptsRemaining"));
        assertEquals(IFidoSdk.LockStatus.Locked, sdk.getLockStatus(PASSCODE));

        sdk.unlock(PASSCODE, email, appId);
        assertEquals(IFidoSdk.LockStatus.Unlocked, sdk.getLockStatus(PASSCODE));
        // PATTERN was never registered in this test, so unlocking it throws.
        assertThrows(UafProcessingException.class, () -> sdk.unlock(PATTERN, email, appId));
        // The keys survive both the lockout and the unlock.
        assertFalse(sdk.getKeys(appId, email).isEmpty());
    }
}
