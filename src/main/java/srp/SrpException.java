package srp;

import com.nimbusds.srp6.SRP6Exception;

/**
 * An SRP-6a failure and its type.
 */
public class SrpException extends Exception {

    public enum FailureType {
        BAD_PUBLIC_VALUE, BAD_CREDENTIALS, TIMEOUT
    }

    private final FailureType failureType;

    public SrpException(SRP6Exception cause) {
        super(cause.getMessage(), cause);
        this.failureType = FailureType.valueOf(cause.getCauseType().name());
    }

    public FailureType getFailureType() {
        return failureType;
    }
}
