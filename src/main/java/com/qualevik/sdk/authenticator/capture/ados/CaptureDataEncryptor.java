package com.qualevik.sdk.authenticator.capture.ados;

import android.os.Bundle;

/**
 * Encrypts captured data for the server, with what the request says about the server's key, into the response.
 */
public interface CaptureDataEncryptor {

    void encryptCaptureData(byte[] data, Bundle requestParams, Bundle responseParams) throws Exception;
}
