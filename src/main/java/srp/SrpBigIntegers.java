package srp;

import com.nimbusds.srp6.BigIntegerUtils;

import java.math.BigInteger;

/**
 * SRP-6a numbers as unsigned big-endian bytes and hex.
 */
public class SrpBigIntegers {

    public static byte[] toBytes(BigInteger value) {
        return BigIntegerUtils.bigIntegerToBytes(value);
    }

    public static BigInteger fromBytes(byte[] bytes) {
        return BigIntegerUtils.bigIntegerFromBytes(bytes);
    }

    public static String toHex(BigInteger value) {
        return BigIntegerUtils.toHex(value);
    }
}
