/*
 * Handles every path through one handler that routes on the HTTP method and the first path
 * segment. Routing holds a lock on the server, so only one request at a time reads or changes the
 * in-memory maps of accounts, sessions, registration requests, registrations, transactions and
 * device codes, and all of it is lost when the process stops. Registration and authentication use
 * UAF requests that the Uaf helper builds and verifies. A capture that carries an extensions
 * object is first run through the check registered for its AAID; once registered that way, an
 * authenticator must pass that check again on each authentication before its UAF response is
 * accepted.
 */
package rpserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * STAND-IN: the relying-party (RP) server the app talks to, with the FIDO UAF server behind it and the config, theme
 * and image servers the app also fetches from, none of which can be had here. It keeps accounts, sessions,
 * registrations and transactions in memory and does the real work from the requests it gets: it issues UAF
 * requests and verifies the signed responses (see {@link Uaf}).
 *
 * <p>Run on its own: {@code java rpserver.RelyingPartyStandIn [port]} (the README gives the Maven command); tests
 * start it in-process with {@link #start(int)} on a free loopback port.
 */
public class RelyingPartyStandIn {
    /** Error code of an unknown or expired session, answered with {@link #EXPIRED_MESSAGE}. */
    public static final int EXPIRED_SESSION = 110;
    public static final String EXPIRED_MESSAGE = "The specified session has expired";
    /** Error code of a transaction request for a user with no registered authenticator. */
    public static final int NO_AUTHENTICATOR = 272;
    static final int BAD_REQUEST = 100;
    static final int ACCOUNT_EXISTS = 101;
    static final int WRONG_CREDENTIALS = 102;
    static final int NOT_FOUND = 103;
    static final int BAD_DEVICE_CODE = 104;

    /** The embedded authenticators the registration policy accepts, with the names the server lists them by. */
    static final Map<String, String> AUTHENTICATORS = new LinkedHashMap<>();
    static {
        AUTHENTICATORS.put("D409#0302", "Passcode");
        AUTHENTICATORS.put("D409#0502", "Pattern");
        AUTHENTICATORS.put("D409#0102", "Fingerprint");
        AUTHENTICATORS.put("D409#0205", "Face");
        AUTHENTICATORS.put("D409#0902", "Palm");
        AUTHENTICATORS.put("D409#0402", "Voice");
    }

    private static final long SESSION_LIFETIME_MS = 30 * 60 * 1000L;
    private static final long DEVICE_CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    static final class Account {
        String id, email, firstName, lastName, password;
        Date lastLoggedIn;
    }

    static final class Session {
        String id;
        Account account;
        long lastUsed;
    }

    static final class RegRequest {
        String id, message;
        Account account;
        boolean used;
        final Set<String> adosPassed = new HashSet<>();
    }

    static final class Registration {
        String id, aaid, keyID, publicKey, deviceCorrelationId, pushToken;
        Account account;
        long counter;
        Date created, lastUsed;
        /** Registered with a server-checked (ADoS) capture, which each authentication must then pass too. */
        boolean ados;
    }

    static final class Transaction {
        String id, instanceId, description, actionCode, actionContent, text, request;
        String status = "PENDING";
        Account account;
        Date created = new Date();
        int failedAttempts;
        final Set<String> adosPassed = new HashSet<>();
    }

    static final class DeviceCode {
        Account account;
        long expires;
        boolean used;
    }

    /** An error answer: an HTTP status with {"code","message"}. */
    static final class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final String appId;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, RegRequest> regRequests = new LinkedHashMap<>();
    private final Map<String, Registration> registrations = new LinkedHashMap<>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final Map<String, DeviceCode> deviceCodes = new LinkedHashMap<>();
    private final Set<String> usedChallenges = new HashSet<>();
    /** The server-side checks of ADoS authenticators, by AAID. */
    private final Map<String, AdosCheck> adosChecks = new LinkedHashMap<>();

    private RelyingPartyStandIn(HttpServer server) {
        this.server = server;
        this.appId = "http://localhost:" + server.getAddress().getPort() + "/getFidoAppId";
        adosChecks.put("D409#0302", new SrpCheck());
        adosChecks.put("D409#0402", new VoiceCheck());
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static RelyingPartyStandIn start(int port) throws IOException {
        return new RelyingPartyStandIn(HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many failed verification attempts the client reported for a transaction. */
    public synchronized int failedAttempts(String transactionId) {
        Transaction transaction = transactions.get(transactionId);
        return transaction == null ? 0 : transaction.failedAttempts;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        RelyingPartyStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Relying-party stand-in listening on http://localhost:" + standIn.port() + "/");
    }

    // ------------------------------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String[] parts = path.split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            Object answer;
            synchronized (this) {
                answer = route(exchange, method, parts, new String(body, StandardCharsets.UTF_8));
            }
            if (answer instanceof byte[]) {
                send(exchange, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                int status = "POST".equals(method) && ("accounts".equals(parts[0]) || "sessions".equals(parts[0]))
                        ? 201 : 200;
                send(exchange, status, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            send(exchange, e.status, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", BAD_REQUEST);
            error.addProperty("message", "The request could not be read.");
            send(exchange, 400, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(HttpExchange exchange, String method, String[] parts, String body) throws ApiError {
        String first = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        switch (method + " " + first + (id != null ? "/" : "")) {
            case "POST accounts":
                return createAccount(json(body));
            case "POST sessions":
                return createSession(json(body));
            case "DELETE sessions/":
                sessions.remove(session(exchange, id).id);
                return new JsonObject();
            case "GET regPlusRequests":
                return createRegRequest(session(exchange, null).account);
            case "GET policies/":
                return policy(id);
            case "POST authenticators":
                return createAuthenticator(session(exchange, null).account, json(body));
            case "GET listAuthenticators":
                return listAuthenticators(session(exchange, null).account);
            case "GET authenticators/":
                return wrap("authenticatorInfo", info(registration(session(exchange, null).account, id)));
            case "DELETE authenticators/":
                return deleteAuthenticator(registration(session(exchange, null).account, id));
            case "POST transactionAuthRequests":
                return createTransaction(session(exchange, null).account, json(body));
            case "POST transactionAuthValidation":
                return validate(json(body));
            case "POST cancelTransaction":
                return cancel(json(body));
            case "POST failedTransactionData":
                return failedAttempt(json(body));
            case "POST getTransactionHistory":
                return history(session(exchange, body.trim().replace("\"", "")).account);
            case "POST oob/":
                return createPush(decode(id), body);
            case "POST pendingValidation":
                return pendingValidation(json(body));
            case "GET authRequests/":
                return pushAuthRequest(id);
            case "POST addNewDevice":
                return addDevice(json(body));
            case "GET getFidoAppId":
                return wrap("appId", appId);
            case "GET fidoconfig/":
                return serverConfig(exchange, id);
            case "POST mkt/":
                if ("themes".equals(id)) {
                    return themes();
                }
                break;
            case "GET marketing_theme/":
                return png(Arrays.hashCode(parts) | 0xFF000000, 320, 200);
            default:
                break;
        }
        throw new ApiError(404, NOT_FOUND, "Unknown request " + method + " /" + String.join("/", parts));
    }

    // ------------------------------------------------------------------------------------------ accounts and sessions

    private Object createAccount(JsonObject body) throws ApiError {
        String email = text(body, "email");
        String password = text(body, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiError(400, BAD_REQUEST, "An e-mail address and a password are required.");
        }
        if (accountByEmail(email) != null) {
            throw new ApiError(409, ACCOUNT_EXISTS, "An account with this e-mail address already exists.");
        }
        Account account = new Account();
        account.id = Uaf.randomId();
        account.email = email;
        account.firstName = text(body, "firstName");
        account.lastName = text(body, "lastName");
        account.password = password;
        accounts.put(account.id, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", account.id);
        answer.addProperty("email", email);
        return answer;
    }

    private Object createSession(JsonObject body) throws ApiError {
        Account account = accountByEmail(text(body, "email"));
        if (account == null || !account.password.equals(text(body, "password"))) {
            throw new ApiError(401, WRONG_CREDENTIALS, "The e-mail address or password is not correct.");
        }
        Session session = new Session();
        session.id = Uaf.randomId();
        session.account = account;
        session.lastUsed = System.currentTimeMillis();
        sessions.put(session.id, session);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", session.id);
        answer.addProperty("email", account.email);
        answer.addProperty("firstName", account.firstName);
        answer.addProperty("lastName", account.lastName);
        answer.addProperty("cidProfile", account.email);
        answer.addProperty("cidUid", account.id);
        answer.addProperty("lastLoggedIn", date(account.lastLoggedIn != null ? account.lastLoggedIn : new Date()));
        account.lastLoggedIn = new Date();
        return answer;
    }

    /** The session named by id, or by the Session-Id header when id is null; unknown or expired ones are refused. */
    private Session session(HttpExchange exchange, String id) throws ApiError {
        String sessionId = id != null && !id.isEmpty() ? id : exchange.getRequestHeaders().getFirst("Session-Id");
        Session session = sessionId == null ? null : sessions.get(sessionId);
        long now = System.currentTimeMillis();
        if (session == null || now - session.lastUsed > SESSION_LIFETIME_MS) {
            if (session != null) {
                sessions.remove(sessionId);
            }
            throw new ApiError(401, EXPIRED_SESSION, EXPIRED_MESSAGE);
        }
        session.lastUsed = now;
        return session;
    }

    private Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(String.valueOf(email))) {
                return account;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------ registration

    private Object createRegRequest(Account account) {
        RegRequest request = new RegRequest();
        request.id = Uaf.randomId();
        request.account = account;
        request.message = Uaf.regRequest(appId, request.id, Uaf.randomId(), account.email,
                new ArrayList<>(AUTHENTICATORS.keySet()), keysOf(account), adosExtensions(account, true));
        regRequests.put(request.id, request);
        JsonObject answer = new JsonObject();
        answer.addProperty("registrationRequestId", request.id);
        answer.addProperty("fidoRegistrationRequest", request.message);
        return answer;
    }

    private Object policy(String id) throws ApiError {
        if (!"regPlus".equals(id)) {
            throw new ApiError(404, NOT_FOUND, "Unknown policy " + id);
        }
        return wrap("policyInfo", wrap("policy", Uaf.policy(new ArrayList<>(AUTHENTICATORS.keySet())).toString()));
    }

    private Object createAuthenticator(Account account, JsonObject body) {
        String response = text(body, "fidoRegistrationResponse");
        RegRequest request = regRequests.get(text(body, "registrationChallengeId"));
        JsonObject adosData = adosData(response);
        if (adosData != null) {
            boolean open = request != null && !request.used && request.account == account;
            return adosAnswer(adosData, account, open ? request.adosPassed : null, "fidoRegistrationConfirmation");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("fidoRegistrationConfirmation", response);
        try {
            if (request == null || request.used || request.account != account) {
                throw new Uaf.Refused(Uaf.REFUSED, "The registration request is unknown or was already used.");
            }
            request.used = true;
            List<Uaf.Assertion> assertions = Uaf.verify("Reg", request.message, response, null, null);
            for (Uaf.Assertion assertion : assertions) {
                if (findKey(assertion.aaid, assertion.keyID) != null) {
                    throw new Uaf.Refused(Uaf.REFUSED, "The key is already registered.");
                }
            }
            String device = extension(response, "deviceCorrelationId");
            String pushToken = extension(response, "pushNotificationServiceToken");
            for (Uaf.Assertion assertion : assertions) {
                Registration registration = new Registration();
                registration.id = Uaf.randomId();
                registration.account = account;
                registration.aaid = assertion.aaid;
                registration.keyID = assertion.keyID;
                registration.publicKey = assertion.publicKey;
                registration.counter = assertion.counter;
                registration.created = new Date();
                registration.deviceCorrelationId = device;
                registration.pushToken = pushToken;
                registration.ados = request.adosPassed.contains(assertion.aaid);
                registrations.put(registration.id, registration);
            }
            answer.addProperty("fidoResponseCode", Uaf.OK);
            answer.addProperty("fidoResponseMsg", "The authenticator is registered.");
        } catch (Uaf.Refused e) {
            answer.addProperty("fidoResponseCode", e.code);
            answer.addProperty("fidoResponseMsg", e.getMessage());
        }
        return answer;
    }

    /** The data of a response header's extension (the device correlation id, the push token), or null. */
    private static String extension(String response, String id) {
        try {
            JsonObject header = Uaf.first(response).getAsJsonObject("header");
            if (header.has("exts")) {
                for (JsonElement ext : header.getAsJsonArray("exts")) {
                    if (id.equals(ext.getAsJsonObject().get("id").getAsString())) {
                        return ext.getAsJsonObject().get("data").getAsString();
                    }
                }
            }
        } catch (Uaf.Refused | RuntimeException e) {
            // no extension
        }
        return null;
    }

    private Object listAuthenticators(Account account) {
        JsonArray list = new JsonArray();
        for (Registration registration : registrations.values()) {
            if (registration.account == account) {
                list.add(info(registration));
            }
        }
        return wrap("authenticatorInfoList", list);
    }

    private JsonObject info(Registration registration) {
        JsonObject info = new JsonObject();
        info.addProperty("id", registration.id);
        info.addProperty("aaid", registration.aaid);
        info.addProperty("name", AUTHENTICATORS.getOrDefault(registration.aaid, registration.aaid));
        info.addProperty("status", "ACTIVE");
        info.addProperty("created", date(registration.created));
        if (registration.lastUsed != null) {
            info.addProperty("lastUsed", date(registration.lastUsed));
        }
        info.addProperty("icon", Base64.getEncoder().encodeToString(
                png(registration.aaid.hashCode() | 0xFF000000, 48, 48)));
        info.addProperty("deviceCorrelationId", registration.deviceCorrelationId);
        info.addProperty("fidoDeregistrationRequest", Uaf.deregRequest(appId, registration.aaid, registration.keyID));
        return info;
    }

    private Registration registration(Account account, String id) throws ApiError {
        Registration registration = registrations.get(id);
        if (registration == null || registration.account != account) {
            throw new ApiError(404, NOT_FOUND, "Unknown authenticator " + id);
        }
        return registration;
    }

    private String deleteAuthenticator(Registration registration) {
        registrations.remove(registration.id);
        return Uaf.deregRequest(appId, registration.aaid, registration.keyID);
    }

    private List<Map.Entry<String, String>> keysOf(Account account) {
        List<Map.Entry<String, String>> keys = new ArrayList<>();
        for (Registration registration : registrations.values()) {
            if (registration.account == account) {
                keys.add(new AbstractMap.SimpleEntry<>(registration.aaid, registration.keyID));
            }
        }
        return keys;
    }

    private Registration findKey(String aaid, String keyID) {
        for (Registration registration : registrations.values()) {
            if (registration.aaid.equals(aaid) && registration.keyID.equals(keyID)) {
                return registration;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------ transactions

    private Object createTransaction(Account account, JsonObject body) throws ApiError {
        Transaction transaction = new Transaction();
        transaction.account = account;
        transaction.description = text(body, "transactionDescription");
        transaction.actionCode = text(body, "actionCode");
        transaction.actionContent = text(body, "actionContent");
        transaction.text = "text/plain".equals(text(body, "transactionContentType"))
                ? text(body, "transactionContent") : transaction.description;
        issueAuthRequest(transaction);
        transactions.put(transaction.id, transaction);
        return authRequestAnswer(transaction);
    }

    private void issueAuthRequest(Transaction transaction) throws ApiError {
        List<Map.Entry<String, String>> keys = keysOf(transaction.account);
        if (keys.isEmpty()) {
            throw new ApiError(400, NO_AUTHENTICATOR, "No registered authenticator found.");
        }
        if (transaction.id == null) {
            transaction.id = Uaf.randomId();
        }
        transaction.request = Uaf.authRequest(appId, transaction.id, Uaf.randomId(), keys, transaction.text,
                adosExtensions(transaction.account, false));
    }

    private static JsonObject authRequestAnswer(Transaction transaction) {
        JsonObject answer = new JsonObject();
        answer.addProperty("authenticationRequestId", transaction.id);
        answer.addProperty("fidoAuthenticationRequest", "PENDING".equals(transaction.status) ? transaction.request : null);
        answer.addProperty("authRequestStatus", transaction.status);
        return answer;
    }

    private Object validate(JsonObject body) throws ApiError {
        String response = text(body, "fidoAuthenticationResponse");
        String requestId = text(body, "authenticationRequestId");
        Transaction transaction;
        if (requestId != null) {
            transaction = transaction(requestId);
        } else {
            transaction = singleShot(body);
        }
        JsonObject adosData = adosData(response);
        if (adosData != null) {
            return adosAnswer(adosData, transaction.account,
                    "PENDING".equals(transaction.status) ? transaction.adosPassed : null, "fidoAuthenticationResponse");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("fidoAuthenticationResponse", response);
        try {
            if (!"PENDING".equals(transaction.status)) {
                throw new Uaf.Refused(Uaf.REFUSED, "The transaction is no longer pending.");
            }
            final Account account = transaction.account;
            List<Uaf.Assertion> assertions = Uaf.verify("Auth", transaction.request, response, transaction.text,
                    (aaid, keyID) -> {
                        Registration registration = findKey(aaid, keyID);
                        return registration == null || registration.account != account ? null
                                : new Uaf.StoredKey(registration.publicKey, registration.counter);
                    });
            for (Uaf.Assertion assertion : assertions) {
                if (findKey(assertion.aaid, assertion.keyID).ados && !transaction.adosPassed.contains(assertion.aaid)) {
                    throw new Uaf.Refused(Uaf.REFUSED, "The authenticator's captured data was not checked.");
                }
            }
            for (Uaf.Assertion assertion : assertions) {
                Registration registration = findKey(assertion.aaid, assertion.keyID);
                registration.counter = assertion.counter;
                registration.lastUsed = new Date();
            }
            transaction.status = "SUCCESSFUL";
            answer.addProperty("fidoResponseCode", Uaf.OK);
            answer.addProperty("fidoResponseMsg", "The transaction is approved.");
            answer.addProperty("actionResponseContent", actionResult(transaction));
        } catch (Uaf.Refused e) {
            if ("PENDING".equals(transaction.status)) {
                transaction.status = "FAILED";
            }
            answer.addProperty("fidoResponseCode", e.code);
            answer.addProperty("fidoResponseMsg", e.getMessage());
        }
        return answer;
    }

    /** What each server-side check gives its authenticator with a request, as UAF extensions named by AAID. */
    private JsonArray adosExtensions(Account account, boolean registration) {
        JsonArray exts = new JsonArray();
        for (Map.Entry<String, AdosCheck> check : adosChecks.entrySet()) {
            JsonObject data = check.getValue().extension(account.email, registration);
            if (data != null) {
                JsonObject ext = new JsonObject();
                ext.addProperty("id", check.getKey());
                ext.addProperty("data", data.toString());
                exts.add(ext);
            }
        }
        return exts;
    }

    /** The data of an ADoS capture ({"aaid", "registration", "extensions"}), or null for a UAF message. */
    private static JsonObject adosData(String message) {
        try {
            JsonElement parsed = JsonParser.parseString(message);
            return parsed.isJsonObject() && parsed.getAsJsonObject().has("extensions") ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Runs the server-side check of an ADoS capture for the user of an open request (passed stays null for one that
     * is no longer open); a pass is remembered on the request, whose UAF response must follow.
     */
    private JsonObject adosAnswer(JsonObject data, Account account, Set<String> passed, String responseField) {
        String aaid = text(data, "aaid");
        AdosCheck check = adosChecks.get(aaid);
        AdosCheck.Answer result = passed == null ? new AdosCheck.Answer(Uaf.REFUSED, "The request is no longer open.")
                : check == null ? new AdosCheck.Answer(Uaf.FAILED, "This server does not check " + aaid + ".")
                : check.check(account.email, data.get("registration").getAsBoolean(), data.getAsJsonObject("extensions"));
        if (result.code == Uaf.OK) {
            passed.add(aaid);
        }
        JsonObject response = result.details.deepCopy();
        response.addProperty("message", result.message);
        JsonObject answer = new JsonObject();
        answer.addProperty(responseField, response.toString());
        answer.addProperty("fidoResponseCode", result.code);
        answer.addProperty("fidoResponseMsg", result.message);
        return answer;
    }

    /** A single-shot validation carries the client's own request; its challenge is accepted once. */
    private Transaction singleShot(JsonObject body) throws ApiError {
        Account account = accountByEmail(text(body, "cidProfile"));
        String request = text(body, "fidoAuthenticationRequest");
        if (account == null || request == null) {
            throw new ApiError(404, NOT_FOUND, "Unknown user or request.");
        }
        Transaction transaction = new Transaction();
        transaction.id = Uaf.randomId();
        transaction.account = account;
        transaction.description = text(body, "transactionContent");
        transaction.actionCode = text(body, "actionCode");
        transaction.actionContent = text(body, "actionContent");
        transaction.request = request;
        transactions.put(transaction.id, transaction);
        try {
            JsonObject message = Uaf.first(request);
            String challenge = message.get("challenge").getAsString();
            if (!appId.equals(message.getAsJsonObject("header").get("appID").getAsString())
                    || !usedChallenges.add(challenge)) {
                transaction.status = "FAILED";
            }
        } catch (Uaf.Refused | RuntimeException e) {
            transaction.status = "FAILED";
        }
        return transaction;
    }

    /** What the app shows after an approved transaction, by its action code. */
    private String actionResult(Transaction transaction) {
        JsonObject result = new JsonObject();
        String code = String.valueOf(transaction.actionCode);
        switch (code) {
            case "AUTH_VCARD":
            case "AUTH_VIDCARD":
                result.addProperty("cardNumber", digits(16));
                String requested = transaction.actionContent == null || !transaction.actionContent.startsWith("{")
                        ? null : text(JsonParser.parseString(transaction.actionContent).getAsJsonObject(), "Date");
                result.addProperty("expirationDate", requested != null && !requested.isEmpty() ? requested
                        : new SimpleDateFormat("MM/yy").format(new Date(System.currentTimeMillis() + 3L * 365 * 86400000L)));
                break;
            case "AUTH_BRDPASS":
                result.addProperty("cardNumber", digits(10));
                break;
            case "AUTH_NEWDEVICECODE":
                String token = digits(8);
                DeviceCode deviceCode = new DeviceCode();
                deviceCode.account = transaction.account;
                deviceCode.expires = System.currentTimeMillis() + DEVICE_CODE_LIFETIME_MS;
                deviceCodes.put(token, deviceCode);
                result.addProperty("deviceToken", token);
                result.addProperty("expiryDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(deviceCode.expires)));
                break;
            case "AUTH_NEWBILLPAY":
                return transaction.actionContent;
            default:
                break;
        }
        return result.toString();
    }

    private String digits(int count) {
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < count; i++) {
            number.append(random.nextInt(10));
        }
        return number.toString();
    }

    private Transaction transaction(String id) throws ApiError {
        Transaction transaction = transactions.get(id);
        if (transaction == null) {
            throw new ApiError(404, NOT_FOUND, "Unknown transaction " + id);
        }
        return transaction;
    }

    private Object cancel(JsonObject body) throws ApiError {
        Transaction transaction = transaction(text(body, "id"));
        if ("PENDING".equals(transaction.status)) {
            transaction.status = body.has("fraud") && body.get("fraud").getAsBoolean() ? "FRAUD" : "CANCELLED";
        }
        return new JsonObject();
    }

    private Object failedAttempt(JsonObject body) throws ApiError {
        Transaction transaction = transaction(text(body, "authenticationRequestId"));
        transaction.failedAttempts++;
        return wrap("authenticationRequestId", transaction.id);
    }

    private Object history(Account account) {
        JsonArray list = new JsonArray();
        List<Transaction> all = new ArrayList<>(transactions.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Transaction transaction = all.get(i);
            if (transaction.account == account) {
                JsonObject record = new JsonObject();
                record.addProperty("description", transaction.description);
                record.addProperty("created", date(transaction.created));
                record.addProperty("status", transaction.status);
                list.add(record);
            }
        }
        return wrap("transHistory", list);
    }

    // ------------------------------------------------------------------------------------------ push requests

    /**
     * Creates a push (out-of-band) request and answers the message: the data it carries and the push tokens of the
     * account's registrations it is addressed to.
     */
    private Object createPush(String email, String body) throws ApiError {
        Account account = accountByEmail(email);
        if (account == null) {
            throw new ApiError(404, NOT_FOUND, "Unknown user " + email);
        }
        JsonObject request = body.trim().isEmpty() ? new JsonObject() : json(body);
        Transaction transaction = new Transaction();
        transaction.id = Uaf.randomId();
        transaction.instanceId = Uaf.randomId();
        transaction.account = account;
        transaction.description = request.has("description") ? text(request, "description") : "Sign-in request";
        transaction.text = transaction.description;
        transactions.put(transaction.id, transaction);
        JsonObject data = new JsonObject();
        data.addProperty("description", transaction.description);
        data.addProperty("provider", "Security");
        data.addProperty("push.type", "auth");
        data.addProperty("id", transaction.id);
        data.addProperty("instanceId", transaction.instanceId);
        data.addProperty("time_to_live", "300");
        if (request.has("env")) {
            data.addProperty("push.arguments", text(request, "env"));
        }
        Set<String> tokens = new LinkedHashSet<>();
        for (Registration registration : registrations.values()) {
            if (registration.account == account && registration.pushToken != null) {
                tokens.add(registration.pushToken);
            }
        }
        JsonObject message = new JsonObject();
        message.add("registration_ids", gson.toJsonTree(tokens));
        message.add("data", data);
        return message;
    }

    private Transaction pushTransaction(String instanceId) throws ApiError {
        for (Transaction transaction : transactions.values()) {
            if (instanceId != null && instanceId.equals(transaction.instanceId)) {
                return transaction;
            }
        }
        throw new ApiError(404, NOT_FOUND, "Unknown push request " + instanceId);
    }

    private Object pendingValidation(JsonObject body) throws ApiError {
        Transaction transaction = pushTransaction(text(body, "trans_instanceId"));
        return wrap("status", "PENDING".equals(transaction.status) ? "Valid" : transaction.status);
    }

    private Object pushAuthRequest(String instanceId) throws ApiError {
        Transaction transaction = pushTransaction(instanceId);
        if ("PENDING".equals(transaction.status)) {
            issueAuthRequest(transaction);
        }
        return authRequestAnswer(transaction);
    }

    private Object addDevice(JsonObject body) throws ApiError {
        String code = String.valueOf(text(body, "deviceToken"));
        String token = code.substring(code.lastIndexOf('-') + 1);
        DeviceCode deviceCode = deviceCodes.get(token);
        if (deviceCode == null || deviceCode.used || System.currentTimeMillis() > deviceCode.expires) {
            throw new ApiError(400, BAD_DEVICE_CODE, "The device code is not valid.");
        }
        deviceCode.used = true;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ADDED");
        answer.addProperty("message", "The device is added to " + deviceCode.account.email + ".");
        return answer;
    }

    // ------------------------------------------------------------------------------------------ config, theme and image servers

    /**
     * The environments this config server knows (the system property rp.environments) point back at this server,
     * as the client reached it; an unknown one gets an empty RP_url.
     */
    private Object serverConfig(HttpExchange exchange, String env) {
        JsonObject config = new JsonObject();
        config.addProperty("env", env);
        config.addProperty("RP_url", Arrays.asList(System.getProperty("rp.environments", "QA,DEV,DEV2").split(","))
                .contains(env) ? "http://" + exchange.getRequestHeaders().getFirst("Host") : "");
        return config;
    }

    private Object themes() {
        JsonArray themes = new JsonArray();
        themes.add(theme("dxc", "Default", "ALL", true));
        themes.add(theme("air", "Airline", "AIR", false));
        themes.add(theme("gen", "General", "GEN", true));
        return wrap("themes", themes);
    }

    private static JsonObject theme(String id, String name, String type, boolean overlay) {
        JsonObject theme = new JsonObject();
        theme.addProperty("id", id);
        theme.addProperty("name", name);
        theme.addProperty("type", type);
        theme.addProperty("overlay", overlay);
        return theme;
    }

    /** A plain one-colour PNG placeholder. */
    private static byte[] png(int argb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------ helpers

    private JsonObject json(String body) throws ApiError {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, BAD_REQUEST, "The request body is not a JSON object.");
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject wrap(String name, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof JsonElement) {
            object.add(name, (JsonElement) value);
        } else {
            object.addProperty(name, (String) value);
        }
        return object;
    }

    private static String date(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
