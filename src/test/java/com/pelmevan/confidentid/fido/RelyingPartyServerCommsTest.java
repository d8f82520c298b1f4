/*
 * Exercises the app's relying-party client against the shared test server from TestSupport and
 * against one-answer HTTP servers started per test. setUp writes the server preferences and then
 * takes the client from CoreApplication. Later tests rewrite pref_server_port and expect the same
 * client to call the new port, so the client reads its address from the default shared preferences
 * on each call. The tests check that answers fill the model types, that refusals by the server
 * arrive as ServerError and an unreachable port as CommunicationsException, each with an Error
 * code. They also cover how the app ID is taken from a UAF request and how certificates are
 * parsed.
 */
package com.pelmevan.confidentid.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Base64;

import com.pelmevan.confidentid.fido.ados.CertificateParser;
import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.model.CreateAccount;
import com.pelmevan.confidentid.fido.model.CreateSession;
import com.pelmevan.confidentid.fido.model.CreateSessionResponse;
import com.pelmevan.confidentid.fido.model.Error;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RelyingPartyServerCommsTest {

    /**
     * Taken once in setUp after the preferences are written; the tests below depend on it
     * following preference changes made afterwards.
     */
    private IRelyingPartyComms comms;

    @Before
    public void setUp() throws Exception {
        TestSupport.pointAppAtServer();
        comms = CoreApplication.getRelyingPartyComms();
    }

    @Test
    public void answersMapToTheModelAndErrorsToServerError() throws Exception {
        // signIn creates a new account with password "secret" and stores its session, so the
        // createSession below signs the same account in a second time.
        String email = TestSupport.signIn();
        CreateSession session = new CreateSession();
        session.setEmail(email);
        session.setPassword("secret");
        CreateSessionResponse signedIn = comms.createSession(session);
        assertEquals(email, signedIn.getCidProfile());
        // the server's dates ("yyyy-MM-dd'T'HH:mm:ss.SSSZ") are read, not replaced by the time of reading
        assertTrue(new Date().getTime() - signedIn.getLastLoggedIn().getTime() < 60000);

        // A second account with an e-mail already in use is refused, and the ServerError is
        // expected to carry code 101.
        CreateAccount again = new CreateAccount();
        again.setEmail(email);
        again.setPassword("other");
        ServerError duplicate = assertThrows(ServerError.class, () -> comms.createAccount(again));
        assertEquals(101, duplicate.getError().getCode());

        // The same request object is reused with only the password changed; a wrong password is
        // expected to give code 102.
        session.setPassword("wrong");
        assertEquals(102, assertThrows(ServerError.class, () -> comms.createSession(session)).getError().getCode());
    }

    @Test
    public void theSessionIdGoesWithEachCallOnceSignedIn() throws Exception {
        // setUp cleared the session id and nothing has signed in yet, so the call is expected to
        // fail with both the code and the message of EXPIRED_SESSION.
        ServerError refused = assertThrows(ServerError.class, () -> comms.listAuthenticators());
        assertEquals(Error.EXPIRED_SESSION.getCode(), refused.getError().getCode());
        assertEquals(Error.EXPIRED_SESSION.getMessage(), refused.getError().getMessage());

        TestSupport.signIn();
        // A new account has no authenticators, so the list is empty rather than null.
        assertEquals(0, comms.listAuthenticators().getAuthenticatorInfoList().length);
        assertNotNull(comms.getTransactionHistory(CoreApplication.getSessionId()).getTransHistory());

        // Once the session is deleted on the server, the id that CoreApplication still holds is
        // refused again with EXPIRED_SESSION.
        comms.deleteSession(CoreApplication.getSessionId());
        assertEquals(Error.EXPIRED_SESSION.getCode(),
                assertThrows(ServerError.class, () -> comms.listAuthenticators()).getError().getCode());
    }

    @Test
    public void anUnreachableServerIsACommunicationsError() throws Exception {
        int closedPort;
        // Binding to port 0 makes the OS pick a free port, and closing the socket at the end of
        // the try leaves nothing listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
                .putString("pref_server_port", String.valueOf(closedPort)).commit();
        // A refused connection is expected to surface as CommunicationsException with code -2, not
        // as ServerError.
        assertEquals(-2, assertThrows(CommunicationsException.class, () -> comms.createRegPlusRequest())
                .getError().getCode());
    }

    /** Points the app at a server that answers every request with the status and body; gives the paths asked for. */
    private static List<String> answerWith(int status, String body) throws Exception {
        List<String> paths = new ArrayList<>();
        // Each call starts a new server, so each call moves the app to another port; the server
        // adds each request URI to paths.
        String address = TestSupport.answering(status, body, paths);
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
                .putString("pref_server_port", address.substring(address.lastIndexOf(':') + 1)).commit();
        return paths;
    }

    @Test
    public void aDeleteAnsweredWithoutABodyIsASuccessOrAServerError() throws Exception {
        // A 204 with no body counts as success for a delete, so deleteSession returns without
        // throwing.
        answerWith(204, null);
        comms.deleteSession("session-1");
        answerWith(500, null);
        // A 500 with no body has no error JSON to read, yet it is still expected to give a
        // ServerError, with code -4.
        assertEquals(-4, assertThrows(ServerError.class, () -> comms.deleteAuthenticator("authenticator-1"))
                .getError().getCode());
    }

    @Test
    public void thePendingTransactionIsAskedForByItsId() throws Exception {
        // The body {} is enough for the call to return; only the request path is checked.
        List<String> paths = answerWith(200, "{}");
        comms.getFidoPendingTransaction("transaction-7");
        // The transaction id is expected as the last segment of the path.
        assertTrue(paths.get(0).endsWith("/getFidoPendingTransaction/transaction-7"));
    }

    @Test
    public void setAppIdKeepsTheAppIdOfAUafRequest() {
        // Given a UAF request array, setAppId keeps the appID from the request's header rather
        // than the whole string.
        CoreApplication.setAppId("[{\"header\":{\"upv\":{\"major\":1,\"minor\":1},\"op\":\"Reg\","
                + "\"appID\":\"https://rp.example/appid\"},\"challenge\":\"c\"}]");
        assertEquals("https://rp.example/appid", CoreApplication.getAppId());
        // A null passed to setAppIdByRPSA leaves the app ID already held.
        CoreApplication.setAppIdByRPSA(null);
        assertEquals("https://rp.example/appid", CoreApplication.getAppId());
        // A string that is not a UAF request is kept as the app ID as it is.
        CoreApplication.setAppId("https://other.example/appid");
        assertEquals("https://other.example/appid", CoreApplication.getAppId());
    }

    /**
     * A self-signed certificate in PEM form, used only by the parser test.
     */
    private static final String PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBdDCCARmgAwIBAgIULxoNm4W/Ik7eHwaadcccrCPJR38wCgYIKoZIzj0EAwIw\n"
            + "DzENMAsGA1UEAwwEUm9vdDAeFw0yNjEyMTcxMzU5MjdaFw0zNjEyMTQxMzU5Mjda\n"
            + "MA8xDTALBgNVBAMMBFJvb3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARKtsYu\n"
            + "nHvDsk5woVw1kTaaSApmj/7BCz2OfV9tvSe/zgmVEeA5e6sK0iTepLw85v4lTetk\n"
            + "QoKmBC0TzdPOOONvo1MwUTAdBgNVHQ4EFgQU/BP111W3kr8AyD9PpgwnyANCJacw\n"
            + "HwYDVR0jBBgwFoAU/BP111W3kr8AyD9PpgwnyANCJacwDwYDVR0TAQH/BAUwAwEB\n"
            + "/zAKBggqhkjOPQQDAgNJADBGAiEA2O0vkLCrocR/lROU2bClp2xGLb3kq+KUOVNf\n"
            + "dYHyOJsCIQCxxbvpWW1ggYqRpuuDdZ4DdZg6QwP7asIEHEHoNnshsQ==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void certificateParserReadsPemAndDerAndRefusesAnythingElse() throws Exception {
        CertificateParser parser = new CertificateParser();
        String fromPem = parser.parse(PEM.getBytes(StandardCharsets.US_ASCII));
        // Removing the BEGIN and END lines and Base64-decoding the rest gives the same certificate
        // in DER; Base64.DEFAULT accepts the newlines inside it.
        byte[] der = Base64.decode(PEM.replaceAll("-----[A-Z ]+-----", ""), Base64.DEFAULT);
        // Both encodings must parse to the same string, and that string is PEM text whichever form
        // went in.
        assertEquals(fromPem, parser.parse(der));
        assertTrue(fromPem.startsWith("-----BEGIN CERTIFICATE-----"));
        // Bytes that are neither PEM nor DER are rejected with CertificateException.
        assertThrows(CertificateException.class, () -> parser.parse("not a certificate".getBytes(StandardCharsets.UTF_8)));
    }
}
