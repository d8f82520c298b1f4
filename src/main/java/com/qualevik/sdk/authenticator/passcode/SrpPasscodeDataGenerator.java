/*
 * Turns a passcode into Deflate-compressed JSON for the server. It reads the SRP parameters from
 * the request bundle: I, H and g as plain strings, and s, N and, when verifying, B as Base64.
 * Enrolment computes the verifier v with SRP6VerifierGenerator. Verification runs step1 and step2
 * of an SrpClientSession to get A and M1, and keeps that session in a field so a later
 * validateServerResponse on the same instance can run step3 against M2. The UTF-8 passcode bytes
 * are zeroed after use.
 */
package com.qualevik.sdk.authenticator.passcode;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.qualevik.sdk.ados.authenticator.model.SRPPasscodeData;
import com.qualevik.sdk.authenticator.util.Strings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.SRP6ClientCredentials;
import com.nimbusds.srp6.SRP6CryptoParams;
import com.nimbusds.srp6.SRP6Exception;
import com.nimbusds.srp6.SRP6VerifierGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.Deflater;

/**
 * Builds the compressed JSON passcode payload for SRP. Enrolment sends a verifier; verification
 * sends client evidence and a public value. The verification session is kept so the server's M2
 * can be checked later.
 */
public class SrpPasscodeDataGenerator implements PasscodeServerDataGenerator {

    /**
     * Set only by createVerificationData, and replaced on each verification call.
     */
    private SrpClientSession srpClient;
    private Gson gson;

    @Override
    public byte[] getPasscodeData(final char[] passcode, Bundle requestParams, boolean enrol) {
        // enrol true yields the verifier payload. False runs the client handshake against the
        // server key B.
        return enrol ? createEnrolmentData(passcode, requestParams) : createVerificationData(passcode, requestParams);
    }

    @Override
    public boolean validateServerResponse(Bundle requestData, Bundle serverData) {
        // Only the verification path creates a session. After a verifier payload there is nothing
        // to check, so the response is accepted.
        if (srpClient == null) {
            return true;
        }

        // When serverData is null, m2 stays null and is passed to step3 unchanged.
        BigInteger m2 = null;
        if (serverData != null) {
            String m2Data = serverData.getString("M2", null);
            if (m2Data == null) {
                Log.e("DAON", "M2 mutual authentication value missing");
                return false;
            }
            // M2 arrives as Base64 and is turned into a BigInteger before the session compares it.
            byte[] m2Bytes = Base64.decode(m2Data, Base64.DEFAULT);
            m2 = BigIntegerUtils.bigIntegerFromBytes(m2Bytes);
        }

        try {
            // step3 checks the server evidence against the session state from step2. Any
            // SRP6Exception makes the response invalid. The cause type only changes the log line.
            srpClient.step3(m2);
        } catch (SRP6Exception e) {
            if (e.getCauseType() == SRP6Exception.CauseType.BAD_CREDENTIALS) {
                Log.e("DAON", "Bad credentials on validating M2", e);
                return false;
            } else {
                // Other SRP failures are logged and the response is rejected
                Log.e("DAON", "Unexpected SRP6 Exception on validating M2", e);
                return false;
            }
        }

        return true;
    }

    /**
     * step1 (identity and password) must come before step2 (parameters, salt and B) on the
     * session. The finally block zeroes the UTF-8 bytes even when a step throws. SRP failures
     * become RuntimeException, which the caller's worker thread reports as 2002.
     */
    private byte[] createVerificationData(char[] passcode, Bundle requestParams) {
        SrpParams bundleParams = loadParamsWithServerKey(requestParams);
        SRP6CryptoParams params = new SRP6CryptoParams(bundleParams.modulus, bundleParams.generator, bundleParams.hashAlgorithm);
        srpClient = new SrpClientSession();
        // Gives the session the random source it uses when step2 creates the client's secret
        // value.
        srpClient.setRandomSource(new SecureRandomSource());

        byte[] passcodeUtf8 = null;
        SRP6ClientCredentials credentials;
        try {
            try {
                passcodeUtf8 = Strings.encodeUtf8(passcode);
                srpClient.step1(bundleParams.identity, passcodeUtf8);
                credentials = srpClient.step2(params, bundleParams.salt, bundleParams.serverPublicKey);
            } catch (SRP6Exception e) {
                throw new RuntimeException("Failed to create client SRP credentials.", e);
            }
        } finally {
            if (passcodeUtf8 != null) Arrays.fill(passcodeUtf8, (byte) 0);
        }

        // The verification payload has v null, with m1 and a set.
        return buildPasscodePayload(null, credentials.M1, credentials.A);
    }

    /**
     * Each value is Base64 without line wraps. A null value stays null and is written as JSON
     * null, because of serializeNulls. The JSON is encoded with the platform default charset
     * before compression.
     */
    private byte[] buildPasscodePayload(BigInteger v, BigInteger m1, BigInteger a) {
        SRPPasscodeData passcode = new SRPPasscodeData();
        passcode.v = encodeBigInteger(v);
        passcode.m1 = encodeBigInteger(m1);
        passcode.a = encodeBigInteger(a);
        String json = getGson().toJson(passcode);
        return compress(json.getBytes());
    }

    private byte[] createEnrolmentData(char[] passcode, Bundle requestParams) {
        SrpParams bundleParams = loadParams(requestParams);
        SRP6CryptoParams params = new SRP6CryptoParams(bundleParams.modulus, bundleParams.generator, bundleParams.hashAlgorithm);
        SRP6VerifierGenerator verifierGenerator = new SRP6VerifierGenerator(params);

        // A missing identity is passed to the verifier generator as null bytes.
        byte[] I = bundleParams.identity != null ? bundleParams.identity.getBytes(Charset.forName("UTF-8")) : null;
        byte[] s = BigIntegerUtils.bigIntegerToBytes(bundleParams.salt);
        byte[] passcodeUtf8 = Strings.encodeUtf8(passcode);
        BigInteger v = verifierGenerator.generateVerifier(s, I, passcodeUtf8);
        Arrays.fill(passcodeUtf8, (byte) 0);

        Log.d("DAON", "XRoutine: s,I: " + BigIntegerUtils.toHex(bundleParams.salt) + ", " + bundleParams.identity);
        Log.d("DAON", "SRP: V computed");

        // The enrolment payload carries only v, and m1 and a serialize as null.
        return buildPasscodePayload(v, null, null);
    }

    private SrpParams loadParams(Bundle requestParams) {
        SrpParams bundleParams = new SrpParams();
        populateParams(bundleParams, requestParams);
        return bundleParams;
    }

    /**
     * Enrolment parameters plus the server public key B, which only the verification path needs.
     */
    private SrpParams loadParamsWithServerKey(Bundle requestParams) {
        SrpParams bundleParams = new SrpParams();
        populateParams(bundleParams, requestParams);

        //Public Server Key
        String b = BundleReader.getString("B", requestParams);
        byte[] serverPublicKeyBytes = Base64.decode(b, Base64.DEFAULT);
        bundleParams.serverPublicKey = BigIntegerUtils.bigIntegerFromBytes(serverPublicKeyBytes);
        return bundleParams;
    }

    /**
     * H is mapped to a hash algorithm name. g is parsed as a decimal string, so "2" gives
     * generator 2. s and N are Base64-decoded into BigIntegers.
     */
    private void populateParams(SrpParams bundleParams, Bundle requestParams) {
        bundleParams.identity = BundleReader.getString("I", requestParams);

        //Cryptographic Parameters
        bundleParams.hashAlgorithm = BundleReader.toHashAlgorithm(BundleReader.getString("H", requestParams));
        bundleParams.generator = new BigInteger(BundleReader.getString("g", requestParams));

        //Salt - s constant
        String s = BundleReader.getString("s", requestParams);
        byte[] saltBytes = Base64.decode(s, Base64.DEFAULT);
        bundleParams.salt = BigIntegerUtils.bigIntegerFromBytes(saltBytes);

        //Modulus - N constant
        String n = BundleReader.getString("N", requestParams);
        byte[] nBytes = Base64.decode(n, Base64.DEFAULT);
        bundleParams.modulus = BigIntegerUtils.bigIntegerFromBytes(nBytes);
    }

    private String encodeBigInteger(BigInteger bigInteger) {
        if (bigInteger == null) {
            return null;
        }
        byte[] bigIntegerBytes = BigIntegerUtils.bigIntegerToBytes(bigInteger);

        return Base64.encodeToString(bigIntegerBytes, Base64.NO_WRAP);
    }

    /**
     * Produces zlib-format output at default settings. finish() is called before the loop, so
     * deflate keeps draining until all output is written. For 2,500 compressed bytes the loop
     * writes chunks of 1024, 1024 and 452.
     */
    private byte[] compress(byte[] uncompressedBytes) {
        Deflater deflater = new Deflater();
        deflater.setInput(uncompressedBytes);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(uncompressedBytes.length);
        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        deflater.end();
        try {
            outputStream.close();
        } catch (IOException e) {
            throw new RuntimeException("Failed to close compression output stream", e);
        }
        return outputStream.toByteArray();
    }

    /**
     * Created once per instance on first use. serializeNulls keeps the v, m1 and a keys in every
     * payload, even when null.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().serializeNulls().create();
        }
        return gson;
    }

    /**
     * Holds the decoded bundle values for one call. serverPublicKey is filled only by
     * loadParamsWithServerKey.
     */
    private class SrpParams {
        public String identity;

        public String hashAlgorithm;
        public BigInteger generator;

        public BigInteger salt;
        public BigInteger modulus;

        public BigInteger serverPublicKey;
    }
}
