package com.pelmevan.confidentid.fido.uaf;

/**
 * UAF Server Response Codes
 */

public class UafServerResponseCodes {

    //UAF internal server error code
    public static final short INTERNAL_SERVER_ERROR = 1500;

    //UAF Operation Completed Status Code
    public static final short OPERATION_COMPLETED = 1200;


}
