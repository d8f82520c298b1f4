package com.qualevik.sdk.passcodeauthenticator.controller;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;

/**
 * What a passcode (or pattern) screen asks of its controller: to enrol the secret the user chose, or to check the
 * one the user entered.
 */
public interface PasscodeControllerProtocol extends CaptureControllerProtocol {

    int getMinimumLength();

    void enrol(char[] secret, CaptureCompleteListener listener);

    void verify(char[] secret, CaptureCompleteListener listener);
}
