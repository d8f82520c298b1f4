package rpserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The FIDO UAF side of the relying-party stand-in: builds the Reg, Auth and Dereg request messages and verifies the
 * Reg and Auth responses the app's FIDO client sends back, as the project's UAF message contract fixes them
 * (JSON messages, one JSON assertion scheme signed with an EC P-256 key using SHA256withECDSA).
 */
final class Uaf {
    /**
     * A FIDO UAF server following the specification expects the UAFV1TLV scheme with binary TLV
     * assertions; this stub accepts only this JSON scheme, so a specification-format assertion is
     * refused here.
     */
    static final String ASSERTION_SCHEME = "JSONV1";
    static final int OK = 1200;
    static final int REFUSED = 1498;
    static final int FAILED = 1500;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A verification that did not pass, with the UAF status code to answer. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One verified assertion. */
    static final class Assertion {
        String aaid;
        String keyID;
        long counter;
        String publicKey;
    }

    private Uaf() {
    }

    static String b64u(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static byte[] unb64u(String text) {
        return Base64.getUrlDecoder().decode(text);
    }

    static String randomId() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return b64u(bytes);
    }

    static String sha256(String text) {
        try {
            return b64u(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject header(String op, String appId, String serverData, JsonArray exts) {
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 1);
        JsonObject header = new JsonObject();
        header.add("upv", upv);
        header.addProperty("op", op);
        header.addProperty("appID", appId);
        if (serverData != null) {
            header.addProperty("serverData", serverData);
        }
        if (exts != null && exts.size() > 0) {
            header.add("exts", exts);
        }
        return header;
    }

    private static JsonArray single(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /** A Reg request accepting each of the given AAIDs and refusing the keys the user already holds. */
    static String regRequest(String appId, String serverData, String challenge, String username,
                             List<String> aaids, List<Map.Entry<String, String>> registeredKeys, JsonArray exts) {
        JsonObject request = new JsonObject();
        request.add("header", header("Reg", appId, serverData, exts));
        request.addProperty("challenge", challenge);
        request.addProperty("username", username);
        JsonObject policy = policy(aaids);
        JsonArray disallowed = new JsonArray();
        for (Map.Entry<String, String> key : registeredKeys) {
            JsonObject criteria = new JsonObject();
            criteria.add("aaid", single(key.getKey()));
            criteria.add("keyIDs", single(key.getValue()));
            disallowed.add(criteria);
        }
        policy.add("disallowed", disallowed);
        request.add("policy", policy);
        return wrap(request);
    }

    /** A policy whose accepted sets each hold one of the given AAIDs. */
    static JsonObject policy(List<String> aaids) {
        JsonArray accepted = new JsonArray();
        for (String aaid : aaids) {
            JsonObject criteria = new JsonObject();
            criteria.add("aaid", single(aaid));
            JsonArray set = new JsonArray();
            set.add(criteria);
            accepted.add(set);
        }
        JsonObject policy = new JsonObject();
        policy.add("accepted", accepted);
        return policy;
    }

    /** An Auth request that accepts any of the user's registered keys and shows the transaction text. */
    static String authRequest(String appId, String serverData, String challenge,
                              List<Map.Entry<String, String>> keys, String transactionText, JsonArray exts) {
        JsonObject request = new JsonObject();
        request.add("header", header("Auth", appId, serverData, exts));
        request.addProperty("challenge", challenge);
        if (transactionText != null) {
            JsonObject transaction = new JsonObject();
            transaction.addProperty("contentType", "text/plain");
            transaction.addProperty("content", b64u(transactionText.getBytes(StandardCharsets.UTF_8)));
            JsonArray transactions = new JsonArray();
            transactions.add(transaction);
            request.add("transaction", transactions);
        }
        JsonArray accepted = new JsonArray();
        for (Map.Entry<String, String> key : keys) {
            JsonObject criteria = new JsonObject();
            criteria.add("aaid", single(key.getKey()));
            criteria.add("keyIDs", single(key.getValue()));
            JsonArray set = new JsonArray();
            set.add(criteria);
            accepted.add(set);
        }
        JsonObject policy = new JsonObject();
        policy.add("accepted", accepted);
        request.add("policy", policy);
        return wrap(request);
    }

    /** A Dereg request for one key (an empty keyID names every key of the AAID). */
    static String deregRequest(String appId, String aaid, String keyID) {
        JsonObject authenticator = new JsonObject();
        authenticator.addProperty("aaid", aaid);
        authenticator.addProperty("keyID", keyID);
        JsonArray authenticators = new JsonArray();
        authenticators.add(authenticator);
        JsonObject request = new JsonObject();
        request.add("header", header("Dereg", appId, null, null));
        request.add("authenticators", authenticators);
        return wrap(request);
    }

    private static String wrap(JsonObject message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        return messages.toString();
    }

    /** The first message of a UAF message array (or of a {"uafProtocolMessage": "..."} wrapper). */
    static JsonObject first(String message) throws Refused {
        try {
            JsonElement parsed = JsonParser.parseString(message);
            if (parsed.isJsonObject() && parsed.getAsJsonObject().has("uafProtocolMessage")) {
                parsed = JsonParser.parseString(parsed.getAsJsonObject().get("uafProtocolMessage").getAsString());
            }
            return parsed.getAsJsonArray().get(0).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refused(FAILED, "The UAF message could not be read.");
        }
    }

    /**
     * Verifies a Reg or Auth response against its request: operation, app ID, challenge, the final challenge hash
     * and each assertion's signature. On registration the key comes from the assertion itself; on authentication
     * keyFor supplies the stored key of a keyID, with its last counter, which the assertion's counter must pass.
     */
    static List<Assertion> verify(String op, String request, String response, String transactionText,
                                  KeyLookup keyFor) throws Refused {
        JsonObject req = first(request);
        JsonObject resp = first(response);
        try {
            JsonObject header = resp.getAsJsonObject("header");
            String appId = req.getAsJsonObject("header").get("appID").getAsString();
            if (!op.equals(header.get("op").getAsString()) || !appId.equals(header.get("appID").getAsString())) {
                throw new Refused(FAILED, "The response does not answer this request.");
            }
            String fcParams = resp.get("fcParams").getAsString();
            JsonObject finalChallenge = JsonParser.parseString(
                    new String(unb64u(fcParams), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!appId.equals(finalChallenge.get("appID").getAsString())
                    || !req.get("challenge").getAsString().equals(finalChallenge.get("challenge").getAsString())) {
                throw new Refused(REFUSED, "The challenge was not the one issued.");
            }
            String fcHash = sha256(fcParams);
            String tcHash = transactionText == null ? "" : sha256(transactionText);
            List<Assertion> verified = new java.util.ArrayList<>();
            for (JsonElement element : resp.getAsJsonArray("assertions")) {
                JsonObject wrapper = element.getAsJsonObject();
                if (!ASSERTION_SCHEME.equals(wrapper.get("assertionScheme").getAsString())) {
                    throw new Refused(FAILED, "Unknown assertion scheme.");
                }
                JsonObject assertion = JsonParser.parseString(new String(
                        unb64u(wrapper.get("assertion").getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
                Assertion result = new Assertion();
                result.aaid = assertion.get("aaid").getAsString();
                result.keyID = assertion.get("keyID").getAsString();
                result.counter = assertion.get("counter").getAsLong();
                // On registration the key is taken from the assertion and proven only by its own
                // signature; unlike a FIDO UAF server, this stub checks no attestation certificate
                // or authenticator metadata for the AAID.
                String publicKey = "Reg".equals(op) ? assertion.get("publicKey").getAsString() : "";
                if (!fcHash.equals(assertion.get("fcHash").getAsString())
                        || !tcHash.equals(assertion.get("tcHash").getAsString())) {
                    throw new Refused(REFUSED, "The signed challenge or transaction does not match.");
                }
                String key = publicKey;
                if (!"Reg".equals(op)) {
                    StoredKey stored = keyFor.find(result.aaid, result.keyID);
                    if (stored == null) {
                        throw new Refused(REFUSED, "The key is not registered.");
                    }
                    if (result.counter <= stored.counter) {
                        throw new Refused(REFUSED, "The signature counter did not advance.");
                    }
                    key = stored.publicKey;
                }
                String signed = String.join("|", result.aaid, result.keyID, Long.toString(result.counter),
                        fcHash, tcHash, publicKey);
                if (!signatureValid(key, signed, assertion.get("signature").getAsString())) {
                    throw new Refused(REFUSED, "The signature is not valid.");
                }
                result.publicKey = key;
                verified.add(result);
            }
            if (verified.isEmpty()) {
                throw new Refused(FAILED, "The response holds no assertion.");
            }
            return verified;
        } catch (RuntimeException e) {
            throw new Refused(FAILED, "The UAF response could not be read.");
        }
    }

    private static boolean signatureValid(String publicKey, String signed, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(unb64u(publicKey)));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(signed.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(unb64u(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** A registered key as the server keeps it. */
    static final class StoredKey {
        final String publicKey;
        final long counter;

        StoredKey(String publicKey, long counter) {
            this.publicKey = publicKey;
            this.counter = counter;
        }
    }

    interface KeyLookup {
        StoredKey find(String aaid, String keyID);
    }
}
