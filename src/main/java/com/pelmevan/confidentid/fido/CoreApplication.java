/*
 * Holds process-wide state in static fields, so any screen can reach it without a reference to the
 * Application. onCreate stores the application context and builds the default
 * RelyingPartyServerComms; the FIDO client is supplied later through setFidoSdk. The session
 * fields and the app ID are plain statics that last only as long as the process. The environment
 * settings and the user lists live in the default SharedPreferences and survive restarts. Every
 * preference helper goes through the stored context, so setContext has to run before any of them.
 * Each list is kept as one JSON array string under its own key.
 */
package com.pelmevan.confidentid.fido;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;

import com.qualevik.fido.client.sdk.core.IFidoSdk;

import org.json.JSONArray;
import org.json.JSONException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: it holds what the screens share (the FIDO client, the server comms, the signed-in session and
 * the app ID in use) and keeps the lists of known users in the default preferences.
 */
public class CoreApplication extends Application {

    /**
     * Keys into the default preferences. The per-environment user list uses PREF_ENV_USERS
     * followed by the environment name, so each environment keeps its own list. With no
     * environment chosen, the suffix is the text null.
     */
    private static final String PREF_REGISTERED_ACCOUNTS = "registered_fido_accounts";
    private static final String PREF_ENV_USERS = "env_users_";
    private static final String PREF_LAST_EMAIL = "last_logged_in_email";
    private static final String PREF_RP_URL = "cid_rp_url";

    /**
     * Always the application context (see setContext), so the static never holds on to an
     * Activity.
     */
    private static Context context;
    private static IFidoSdk fidoSdk;
    private static IRelyingPartyComms relyingPartyComms;
    private static String sessionId;
    private static String email;
    private static String cidProfile;
    private static String cidUid;
    /**
     * The app ID of the current UAF operation, as taken from a request message by setAppId or
     * restored by setAppIdByRPSA.
     */
    private static String appId;
    private static String lastAuthAaid;
    /**
     * Set by IntroActivity's discovery when any authenticator's AAID lies outside its vendor code.
     */
    private static boolean externalClient;
    /**
     * Guards startGps so that location updates are requested at most once per process.
     */
    private static boolean gpsStarted;

    public static boolean isLoggedin;
    public static boolean logoRefresh;
    public static boolean homeScreenlogoRefresh;
    public static boolean vcardRefresh;
    public static List<Mkt_Entry> mktEntries = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // setContext comes first because every preference helper below reads the stored context.
        setContext(this);
        relyingPartyComms = new RelyingPartyServerComms(this);
    }

    public static void setContext(Context context) {
        // getApplicationContext means an Activity passed in, as findUsersFromCurrentEnvEmailList
        // does, is not itself kept.
        CoreApplication.context = context.getApplicationContext();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static IFidoSdk getFidoSdk() {
        return fidoSdk;
    }

    public static void setFidoSdk(IFidoSdk sdk) {
        fidoSdk = sdk;
    }

    public static IRelyingPartyComms getRelyingPartyComms() {
        return relyingPartyComms;
    }

    public static void setRelyingPartyComms(IRelyingPartyComms comms) {
        relyingPartyComms = comms;
    }

    // ------------------------------------------------------------------------------------------ session

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String value) {
        email = value;
    }

    public static String getCidProfile() {
        return cidProfile;
    }

    public static void setCidProfile(String value) {
        cidProfile = value;
    }

    public static String getCidUid() {
        return cidUid;
    }

    public static void setCidUid(String value) {
        cidUid = value;
    }

    // ------------------------------------------------------------------------------------------ app ID

    public static String getAppId() {
        return appId;
    }

    /** Keeps the app ID of a UAF request message ([0].header.appID); a plain app ID is kept as it is. */
    public static void setAppId(String uafRequest) {
        try {
            // Any JSON failure (not an array, an empty array, no header, no appID) falls to the
            // catch, which keeps the argument whole. A bare app ID is not a JSON array, so it is
            // stored unchanged.
            appId = new JSONArray(uafRequest).getJSONObject(0).getJSONObject("header").getString("appID");
        } catch (JSONException e) {
            appId = uafRequest;
        }
    }

    /** Restores an app ID kept earlier; null (none was kept) changes nothing. */
    public static void setAppIdByRPSA(String value) {
        if (value != null) {
            appId = value;
        }
    }

    public static void setLastAuthAAID(String aaid) {
        lastAuthAaid = aaid;
    }

    public static boolean hasExternalClient() {
        return externalClient;
    }

    public static void setHasExternalClient(boolean value) {
        externalClient = value;
    }

    // ------------------------------------------------------------------------------------------ server environment

    public static String getCidServerEnv() {
        return preferences().getString("pref_cidfidoenv", null);
    }

    public static String getCidServerRPUrl() {
        return preferences().getString(PREF_RP_URL, null);
    }

    /** Points the app at an environment's relying-party server, as the settings' environment lookup does. */
    public static void setCidServerEnv(String env, String rpUrl) throws Exception {
        // A malformed URL makes new URI throw before anything is written, so the old settings stay
        // in place.
        URI uri = new URI(rpUrl);
        String port = String.valueOf(uri.getPort());
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        // getPort is -1 when the URL names no port, and only https gets 443 in its place. For
        // example, an https URL with host h, path /rp and no port stores server URL h/rp, secure
        // true and port 443.
        if (secure && uri.getPort() == -1) {
            port = "443";
        }
        // commit writes synchronously, so the new environment is in force when this returns. The
        // scheme is dropped from pref_server_url and carried by pref_server_secure instead.
        preferences().edit()
                .putString("pref_server_url", uri.getHost() + uri.getPath())
                .putBoolean("pref_server_secure", secure)
                .putString("pref_server_port", port)
                .putString("pref_cidfidoenv", env)
                .putString(PREF_RP_URL, rpUrl)
                .commit();
    }

    /** Whether traffic goes through a VPN, which the transaction screens refuse. */
    public static boolean isVPNActive(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each step can yield null (no service, no active network, no capabilities), and any null
        // counts as no VPN.
        Network network = connectivity == null ? null : connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : connectivity.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** Keeps the device's location up to date, when the user allowed it. */
    @SuppressLint("MissingPermission")
    public static void startGps() {
        // Returns without a request when already started, when no context is stored yet, or
        // without the fine-location permission. gpsStarted is set only after a request, so a later
        // call tries again if GPS was off.
        if (gpsStarted || context == null
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locations != null && locations.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Asks for updates no more often than every 60000 ms and after at least 50 m of
            // movement.
            locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, location -> {
            });
            gpsStarted = true;
        }
    }

    // ------------------------------------------------------------------------------------------ known users

    public static void addRegisteredFidoAccount(String account) {
        // Reads, changes and rewrites the whole stored list. A duplicate is ignored, and nothing
        // is written then.
        List<String> accounts = list(PREF_REGISTERED_ACCOUNTS);
        if (!accounts.contains(account)) {
            accounts.add(account);
            putList(PREF_REGISTERED_ACCOUNTS, accounts);
        }
    }

    public static void removeRegisteredFidoAccount(String account) {
        List<String> accounts = list(PREF_REGISTERED_ACCOUNTS);
        // remove(Object) drops the first match only. An absent account still rewrites the list,
        // unchanged.
        accounts.remove(account);
        putList(PREF_REGISTERED_ACCOUNTS, accounts);
    }

    public static void clearRegisteredFidoAccounts() {
        preferences().edit().remove(PREF_REGISTERED_ACCOUNTS).apply();
    }

    /** The users who signed in to the current environment, in the order they first did. */
    public static ArrayList<String> findUsersFromCurrentEnvEmailList(Context context) {
        // Stores the given context first, so the preference read has one to use.
        setContext(context);
        return list(PREF_ENV_USERS + getCidServerEnv());
    }

    /** Records a sign-in to the current environment. */
    public static void addUserToCurrentEnvEmailList(String user) {
        // The environment is read again for the key at each use. The last sign-in email is written
        // whether or not the user was new.
        List<String> users = list(PREF_ENV_USERS + getCidServerEnv());
        if (!users.contains(user)) {
            users.add(user);
            putList(PREF_ENV_USERS + getCidServerEnv(), users);
        }
        preferences().edit().putString(PREF_LAST_EMAIL, user).apply();
    }

    public static void removeAllUsersFromCurrentEnvEmailList() {
        // Clears only the current environment's list, but also the single last-email key that all
        // environments share.
        preferences().edit().remove(PREF_ENV_USERS + getCidServerEnv()).remove(PREF_LAST_EMAIL).apply();
    }

    public static String getLastLoggedInUserEmail() {
        return preferences().getString(PREF_LAST_EMAIL, null);
    }

    private static ArrayList<String> list(String key) {
        ArrayList<String> values = new ArrayList<>();
        try {
            // A missing key reads as "[]" and yields an empty list.
            JSONArray stored = new JSONArray(preferences().getString(key, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                values.add(stored.getString(i));
            }
        } catch (JSONException e) {
            // an unreadable list counts as empty
        }
        return values;
    }

    private static void putList(String key, List<String> values) {
        // apply writes to disk in the background, but a read straight after already sees the new
        // value.
        preferences().edit().putString(key, new JSONArray(values).toString()).apply();
    }
}
