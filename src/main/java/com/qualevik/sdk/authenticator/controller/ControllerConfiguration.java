package com.qualevik.sdk.authenticator.controller;

/**
 * What a controller is configured to do.
 */
public class ControllerConfiguration {

    public enum AuthenticationMode {
        ENROL, VERIFY
    }
}
