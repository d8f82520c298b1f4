package com.qualevik.sdk.palmauthenticator;

/**
 * Codes run from 1300 to 1313, with 1305, 1307 and 1312 unassigned. Callers match on these values,
 * so a new code needs a number not already listed here.
 */
public interface PalmErrorCodes {

    /**
     * Palm engine initialisation failed
     */
    int PALM_FAILED_TO_START_DECODER = 1300;

    /**
     * License key is missing
     */
    int PALM_MISSING_LICENSE = 1301;

    /**
     * License is invalid
     */

    int PALM_INVALID_LICENSE = 1302;
    /**
     * User enrollment data not found
     */

    int PALM_MISSING_ENROLLMENT_DATA = 1303;
    /**
     * Enrollment data could not be saved
     */
    int PALM_COULD_NOT_SAVE_ENROLLMENT_DATA = 1304;
    /**
     * Error in verification
     */
    int PALM_VERIFY_FAILED = 1306;

    /**
     * Indicates the palm liveness has failed indicating a possible spoof attack
     */
    int PALM_LIVENESS_FAILED = 1309;
    /**
     * Indicates right palm requested but a left palm was given
     */
    int PALM_EXPECTED_RIGHT_GOT_LEFT = 1311;
    /**
     * Indicates left palm requested but a right palm was given
     */
    int PALM_EXPECTED_LEFT_GOT_RIGHT = 1310;

    /**
     * Error indicating a recognition timeout
     */
    int PALM_RECOGNITION_TIMEOUT = 1308;

    /**
     * Indicates that the liveness check started
     */
    int PALM_LIVENESS_STARTED = 1313;
}
