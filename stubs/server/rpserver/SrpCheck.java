package rpserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.SRP6CryptoParams;
import com.nimbusds.srp6.SRP6Exception;
import com.nimbusds.srp6.SRP6ServerSession;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server's check of the silent SRP-6a passcode (the passcode authenticator in its ADoS mode), with the
 * same library the client uses (nimbus srp6a): it gives the client the SRP group, the user's salt and, for a
 * verification, its public value B, with the RSA key the captured data is encrypted for; it keeps the verifier the
 * client enrols, checks the client's evidence M1 and answers its own evidence M2, or, for a wrong one, a new B for
 * the next attempt.
 */
final class SrpCheck implements AdosCheck {

    private static final SRP6CryptoParams GROUP = SRP6CryptoParams.getInstance(2048, "SHA-256");
    private static final Base64.Encoder BASE64 = Base64.getEncoder();

    private final KeyPair key;
    private final Map<String, BigInteger[]> verifiers = new HashMap<>();
    private final Map<String, BigInteger> enrolmentSalts = new HashMap<>();
    private final Map<String, SRP6ServerSession> sessions = new HashMap<>();

    SrpCheck() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public JsonObject extension(String email, boolean registration) {
        JsonObject values = new JsonObject();
        values.addProperty("I", email);
        values.addProperty("N", BASE64.encodeToString(BigIntegerUtils.bigIntegerToBytes(GROUP.N)));
        values.addProperty("g", GROUP.g.toString());
        values.addProperty("H", GROUP.H);
        values.addProperty("capture.publicKey", BASE64.encodeToString(key.getPublic().getEncoded()));
        BigInteger salt;
        if (registration) {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            salt = new BigInteger(1, random);
            enrolmentSalts.put(email, salt);
        } else {
            BigInteger[] enrolled = verifiers.get(email);
            if (enrolled == null) {
                return null;
            }
            return startSession(email, enrolled, values);
        }
        values.addProperty("s", BASE64.encodeToString(BigIntegerUtils.bigIntegerToBytes(salt)));
        return values;
    }

    /** Starts the user's single-use SRP session and adds its B and the enrolled salt s to the values. */
    private JsonObject startSession(String email, BigInteger[] enrolled, JsonObject values) {
        SRP6ServerSession session = new SRP6ServerSession(GROUP);
        BigInteger b = session.step1(email, enrolled[0], enrolled[1]);
        sessions.put(email, session);
        values.addProperty("B", BASE64.encodeToString(BigIntegerUtils.bigIntegerToBytes(b)));
        values.addProperty("s", BASE64.encodeToString(BigIntegerUtils.bigIntegerToBytes(enrolled[0])));
        return values;
    }

    @Override
    public Answer check(String email, boolean registration, JsonObject extensions) {
        JsonObject data;
        try {
            data = JsonParser.parseString(decrypt(extensions)).getAsJsonObject();
        } catch (Exception e) {
            return new Answer(Uaf.FAILED, "The captured data cannot be read.");
        }
        if (registration) {
            BigInteger salt = enrolmentSalts.remove(email);
            if (salt == null || data.get("v").isJsonNull()) {
                return new Answer(Uaf.REFUSED, "No passcode enrolment was asked for.");
            }
            verifiers.put(email, new BigInteger[]{salt, number(data.get("v").getAsString())});
            return new Answer(Uaf.OK, "The passcode is enrolled.");
        }
        SRP6ServerSession session = sessions.remove(email);
        if (session == null || data.get("a").isJsonNull() || data.get("m1").isJsonNull()) {
            return new Answer(Uaf.REFUSED, "No passcode check was asked for.");
        }
        try {
            BigInteger m2 = session.step2(number(data.get("a").getAsString()), number(data.get("m1").getAsString()));
            JsonObject proof = new JsonObject();
            proof.addProperty("M2", BASE64.encodeToString(BigIntegerUtils.bigIntegerToBytes(m2)));
            return new Answer(Uaf.OK, "The passcode is correct.", proof);
        } catch (SRP6Exception e) {
            JsonObject status = new JsonObject();
            status.addProperty("authStatusCode", "1003");
            return new Answer(Uaf.REFUSED, "The passcode is not correct.", startSession(email, verifiers.get(email), status));
        }
    }

    private static BigInteger number(String base64) {
        return BigIntegerUtils.bigIntegerFromBytes(Base64.getDecoder().decode(base64));
    }

    /** Undoes CDEM1: the cdek with the RSA key, the data with the cdek, then the zlib compression. */
    private String decrypt(JsonObject extensions) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key.getPrivate());
        byte[] cdek = rsa.doFinal(Base64.getDecoder().decode(extensions.get("capture.cdek").getAsString()));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cdek, "AES"),
                new GCMParameterSpec(128, Base64.getDecoder().decode(extensions.get("capture.iv").getAsString())));
        byte[] compressed = aes.doFinal(Base64.getDecoder().decode(extensions.get("capture.data").getAsString()));
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            out.write(buffer, 0, inflater.inflate(buffer));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
