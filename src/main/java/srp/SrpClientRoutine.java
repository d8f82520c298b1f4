package srp;

import com.nimbusds.srp6.SRP6VerifierGenerator;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Computes a user's SRP-6a password verifier v from the salt, identity and password.
 */
public class SrpClientRoutine {

    private final SRP6VerifierGenerator generator;

    public SrpClientRoutine(SrpGroup group) {
        generator = new SRP6VerifierGenerator(group);
    }

    /** The verifier needs no randomness; the source is accepted for symmetry with the client session. */
    public void setRandomSource(SecureRandom randomSource) {
    }

    public BigInteger computeVerifier(byte[] salt, byte[] identity, byte[] password) {
        return generator.generateVerifier(salt, identity, password);
    }
}
