package com.qualevik.sdk.authenticator.passcode;

import android.os.Bundle;

/**
 * Makes the passcode data a server checks (the passcode itself never leaves the device), and checks the server's
 * answer.
 */
public interface PasscodeServerDataGenerator {

    /** The data for silent enrolment (enrol true) or for verification against the server's values in the request. */
    byte[] getPasscodeData(char[] passcode, Bundle requestParams, boolean enrol);

    boolean validateServerResponse(Bundle requestData, Bundle serverData);
}
