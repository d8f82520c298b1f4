/*
 * Wraps a nimbus SRP-6a client session whose state carries through three steps: step1 (identity
 * and password), step2 (the server's salt and public value, giving the client credentials to send)
 * and step3 (checking the server's evidence). The steps must be called in that order.
 */
package com.qualevik.sdk.authenticator.passcode;

import com.nimbusds.srp6.SRP6ClientCredentials;
import com.nimbusds.srp6.SRP6ClientSession;
import com.nimbusds.srp6.SRP6CryptoParams;
import com.nimbusds.srp6.SRP6Exception;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The client side of one SRP-6a authentication (nimbus srp6a's client session).
 */
public class SrpClientSession {

    /**
     * Subclassed only to reach the session's protected random field, so that the randomness can be
     * replaced.
     */
    private static final class Session extends SRP6ClientSession {
        void setRandom(SecureRandom randomSource) {
            random = randomSource;
        }
    }

    private final Session session = new Session();

    public void setRandomSource(SecureRandomSource randomSource) {
        session.setRandom(randomSource);
    }

    public void step1(String identity, byte[] passwordUtf8) {
        session.step1(identity, new String(passwordUtf8, StandardCharsets.UTF_8));
    }

    public SRP6ClientCredentials step2(SRP6CryptoParams group, BigInteger salt, BigInteger serverPublicValue) throws SRP6Exception {
        return session.step2(group, salt, serverPublicValue);
    }

    public void step3(BigInteger serverEvidence) throws SRP6Exception {
        try {
            session.step3(serverEvidence);
        } catch (IllegalArgumentException e) {
            // Rethrown as SRP6Exception, so callers of step3 need to handle only one exception
            // type.
            throw new SRP6Exception(e.getMessage(), SRP6Exception.CauseType.BAD_CREDENTIALS);
        }
    }
}
