package com.qualevik.fido.client.sdk.core.impl;

import android.util.Base64;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * A FIDO UAF 1.x request message (Reg, Auth or Dereg) as this client reads it, and the pieces of the response it
 * builds: the final challenge, the JSON assertions signed with the key of their keyID.
 */
final class UafMessage {

    static final String ASSERTION_SCHEME = "JSONV1";
    private static final int B64U = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    final JSONObject header;
    final String op;
    final String appId;
    final String challenge;
    final String username;
    final JSONObject policy;
    final Transaction transaction;
    final JSONArray authenticators;

    private UafMessage(JSONObject message) throws JSONException {
        header = message.getJSONObject("header");
        op = header.getString("op");
        appId = header.optString("appID", "");
        challenge = message.optString("challenge", null);
        username = message.optString("username", null);
        policy = message.optJSONObject("policy");
        JSONArray transactions = message.optJSONArray("transaction");
        Transaction shown = null;
        if (transactions != null && transactions.length() > 0) {
            JSONObject first = transactions.getJSONObject(0);
            shown = new Transaction(first.getString("contentType"), first.getString("content"));
        }
        transaction = shown;
        authenticators = message.optJSONArray("authenticators");
    }

    /** Reads a request of the given operation; a message that is not one is a protocol error, an untrusted app ID a facet error. */
    static UafMessage parse(String message, String expectedOp) throws UafProcessingException {
        UafMessage request;
        try {
            request = new UafMessage(first(message));
            JSONObject upv = request.header.getJSONObject("upv");
            if (upv.getInt("major") != 1 || upv.getInt("minor") > 1 || !expectedOp.equals(request.op)
                    || (!"Dereg".equals(expectedOp) && request.challenge == null)
                    || ("Reg".equals(expectedOp) && (request.username == null || request.policy == null))
                    || ("Auth".equals(expectedOp) && request.policy == null)
                    || ("Dereg".equals(expectedOp) && request.authenticators == null)) {
                throw new UafProcessingException(Error.PROTOCOL_ERROR);
            }
        } catch (JSONException | RuntimeException e) {
            throw new UafProcessingException(Error.PROTOCOL_ERROR);
        }
        if (!isTrustedAppId(request.appId)) {
            throw new UafProcessingException(Error.UNTRUSTED_FACET_ID);
        }
        return request;
    }

    /** The first message of a UAF message array, or of the array in a {"uafProtocolMessage": "..."} wrapper. */
    static JSONObject first(String message) throws JSONException {
        String text = message.trim();
        if (text.startsWith("{")) {
            text = new JSONObject(text).getString("uafProtocolMessage");
        }
        return new JSONArray(text).getJSONObject(0);
    }

    /** An app ID is the URL of the app's trusted facets (http or https) or an app's own facet ID. */
    private static boolean isTrustedAppId(String appId) {
        return appId.startsWith("https://") || appId.startsWith("http://") || appId.startsWith("android:apk-key-hash:");
    }

    /**
     * The request's extensions (header "exts") whose data is a JSON object, as string values: what the server
     * gives an authenticator for its capture (such as its values for a server check).
     */
    android.os.Bundle extensions() {
        android.os.Bundle extensions = new android.os.Bundle();
        JSONArray exts = header.optJSONArray("exts");
        for (int i = 0; exts != null && i < exts.length(); i++) {
            try {
                JSONObject data = new JSONObject(exts.getJSONObject(i).getString("data"));
                for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extensions.putString(key, data.getString(key));
                }
            } catch (JSONException e) {
                // an extension for someone else
            }
        }
        return extensions;
    }

    /** The transaction text shown to the user, when the request carries a text/plain transaction. */
    String transactionText() {
        if (transaction == null || !"text/plain".equals(transaction.getContentType())) {
            return null;
        }
        return new String(Base64.decode(transaction.getContent(), B64U), StandardCharsets.UTF_8);
    }

    /**
     * Whether an authenticator (and, for a registered one, its key) fits the policy: each accepted set is a list of
     * criteria, and one criterion fits when its "aaid" list (if any) holds the AAID and its "keyIDs" list (if any)
     * holds the key. Returns the accepted sets (as AAID lists) that this client can satisfy with the given keys.
     */
    static List<List<String[]>> acceptedSets(JSONObject policy, List<String[]> candidates) throws JSONException {
        List<List<String[]>> sets = new ArrayList<>();
        JSONArray accepted = policy.getJSONArray("accepted");
        for (int i = 0; i < accepted.length(); i++) {
            JSONArray criteria = accepted.getJSONArray(i);
            List<String[]> set = new ArrayList<>();
            for (int j = 0; j < criteria.length(); j++) {
                String[] match = null;
                for (String[] candidate : candidates) {
                    if (!containsAaid(set, candidate[0]) && fits(criteria.getJSONObject(j), candidate[0], candidate[1])) {
                        match = candidate;
                        break;
                    }
                }
                if (match == null) {
                    set = null;
                    break;
                }
                set.add(match);
            }
            if (set != null && !set.isEmpty()) {
                sets.add(set);
            }
        }
        return sets;
    }

    /** Whether the policy's disallowed criteria name this authenticator and key. */
    static boolean disallowed(JSONObject policy, String aaid, String keyId) throws JSONException {
        JSONArray disallowed = policy.optJSONArray("disallowed");
        for (int i = 0; disallowed != null && i < disallowed.length(); i++) {
            if (fits(disallowed.getJSONObject(i), aaid, keyId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAaid(List<String[]> set, String aaid) {
        for (String[] member : set) {
            if (member[0].equals(aaid)) {
                return true;
            }
        }
        return false;
    }

    private static boolean fits(JSONObject criteria, String aaid, String keyId) throws JSONException {
        JSONArray aaids = criteria.optJSONArray("aaid");
        JSONArray keyIds = criteria.optJSONArray("keyIDs");
        return (aaids == null || contains(aaids, aaid)) && (keyIds == null || (keyId != null && contains(keyIds, keyId)));
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The final challenge parameters of this request, base64url-encoded. */
    String finalChallenge(String facetId) throws JSONException {
        JSONObject params = new JSONObject()
                .put("appID", appId)
                .put("challenge", challenge)
                .put("facetID", facetId)
                .put("channelBinding", new JSONObject());
        return b64u(params.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String b64u(byte[] bytes) {
        return Base64.encodeToString(bytes, B64U);
    }

    static byte[] unb64u(String text) {
        return Base64.decode(text, B64U);
    }

    static String sha256(String text) {
        try {
            return b64u(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text signed for an assertion: aaid|keyID|counter|fcHash|tcHash|publicKey. */
    static String signedData(String aaid, String keyId, long counter, String fcHash, String tcHash, String publicKey) {
        return aaid + "|" + keyId + "|" + counter + "|" + fcHash + "|" + tcHash + "|" + publicKey;
    }

    /** A response message: the request's header with the final challenge and the assertions. */
    String response(String fcParams, JSONArray assertions, JSONArray headerExtensions) throws JSONException {
        JSONObject responseHeader = new JSONObject(header.toString());
        responseHeader.remove("exts");
        if (headerExtensions != null) {
            responseHeader.put("exts", headerExtensions);
        }
        JSONObject response = new JSONObject()
                .put("header", responseHeader)
                .put("fcParams", fcParams)
                .put("assertions", assertions);
        return new JSONArray().put(response).toString();
    }
}
