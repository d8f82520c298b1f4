package srp;

import java.math.BigInteger;

/**
 * The client's SRP-6a credentials: its evidence M1 and its public value A.
 */
public class SrpCredentials {

    public final BigInteger evidence;
    public final BigInteger publicValue;

    public SrpCredentials(BigInteger evidence, BigInteger publicValue) {
        this.evidence = evidence;
        this.publicValue = publicValue;
    }
}
