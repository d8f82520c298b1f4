package srp;

import com.nimbusds.srp6.SRP6CryptoParams;

import java.math.BigInteger;

/**
 * The SRP-6a group: safe prime N, generator g and hash algorithm H (nimbus srp6a's crypto parameters).
 */
public class SrpGroup extends SRP6CryptoParams {

    public SrpGroup(BigInteger N, BigInteger g, String H) {
        super(N, g, H);
    }
}
