package com.pelmevan.confidentid.fido;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.pelmevan.confidentid.fido.model.CreateAccount;
import com.pelmevan.confidentid.fido.model.CreateSession;
import com.pelmevan.confidentid.fido.model.CreateSessionResponse;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import rpserver.RelyingPartyStandIn;

/**
 * What the tests share: the relying-party stand-in (one per run, on a free loopback port), the app pointed at it,
 * a signed-in user, and the FIDO client initialised with the tests' own configuration (no licence) as the start
 * does behind its licence check.
 */
public final class TestSupport {

    private static RelyingPartyStandIn server;

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static synchronized RelyingPartyStandIn server() throws IOException {
        if (server == null) {
            server = RelyingPartyStandIn.start(0);
        }
        return server;
    }

    public static String serverUrl() throws IOException {
        return "http://127.0.0.1:" + server().port();
    }

    /** Points the app's server settings, and its config, theme and image servers, at the stand-in. */
    public static void pointAppAtServer() throws IOException {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("pref_server_url", "127.0.0.1")
                .putString("pref_server_port", String.valueOf(server().port()))
                .putBoolean("pref_server_secure", false)
                .putString("cidgwconfig", serverUrl())
                .putString("theme_server", serverUrl())
                .putString("mkt_url", serverUrl())
                .commit();
        CoreApplication.setSessionId(null);
    }

    /**
     * Starts a server on a free loopback port that answers every request with the status and body (no body for
     * null), adding each path asked for to the list; gives its address.
     */
    public static String answering(int status, String body, List<String> paths) throws IOException {
        HttpServer answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answering.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().toString());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
        return "http://127.0.0.1:" + answering.getAddress().getPort();
    }

    /** Creates an account at the stand-in and signs in as it; returns its e-mail. */
    public static String signIn() throws IOException {
        pointAppAtServer();
        String email = "user-" + UUID.randomUUID() + "@example.com";
        CreateAccount account = new CreateAccount();
        account.setEmail(email);
        account.setPassword("secret");
        account.setFirstName("Test");
        account.setLastName("User");
        CoreApplication.getRelyingPartyComms().createAccount(account);
        CreateSession session = new CreateSession();
        session.setEmail(email);
        session.setPassword("secret");
        CreateSessionResponse response = CoreApplication.getRelyingPartyComms().createSession(session);
        CoreApplication.setSessionId(response.getId());
        CoreApplication.setEmail(email);
        CoreApplication.setCidProfile(response.getCidProfile());
        CoreApplication.setAppIdByRPSA(CoreApplication.getRelyingPartyComms().getFidoAppId().getAppId());
        return email;
    }

    /**
     * Initialises the FIDO client with the tests' configuration and capture screens, and (as the intro does)
     * records the authenticators it found and marks the client initialised.
     */
    public static IFidoSdk initialiseSdk(CaptureFragmentFactory factory) {
        return initialiseSdk(factory, new Bundle());
    }

    /** As initialise with the given configuration (what Ntvfuncs would build from the settings, less the licence). */
    public static IFidoSdk initialiseSdk(CaptureFragmentFactory factory, Bundle configuration) {
        IFidoSdk sdk = FidoSdkFactory.getFidoSdk(app());
        CoreApplication.setFidoSdk(sdk);
        boolean[] done = new boolean[1];
        sdk.initialise(configuration, factory, new IUafInitialiseCallback() {
            @Override
            public void onUafInitialiseComplete() {
                done[0] = true;
            }

            @Override
            public void onUafInitialiseFailed(int code, String message) {
                throw new AssertionError(message);
            }
        });
        await(() -> done[0]);
        try {
            for (Authenticator authenticator : sdk.discover().getAvailableAuthenticators()) {
                Robolectric.buildActivity(IntroActivity.class).get().getAvailableAuthenticatorAaidsAsSet()
                        .add(authenticator.getAaid());
            }
        } catch (UafProcessingException e) {
            throw new AssertionError(e);
        }
        BaseActivity.setIsUafInitialised(true);
        return sdk;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds (background work such as AsyncTasks runs meanwhile). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the home screen and picks an entry of its drawer menu; gives the home screen. */
    public static HomeActivity openFromHome(int item) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return home;
    }

    /** Waits until the app starts an activity and gives its intent, which openStarted then opens. */
    public static Intent awaitStarted() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Opens the activity the app last started (from any context), as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("started " + type.getSimpleName() + " but was " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the text into the screen's field, as the keyboard would leave it. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
