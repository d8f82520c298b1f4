package com.qualevik.sdk.ados.authenticator.model;

/**
 * The SRP-6a passcode data sent to the server: the verifier v on enrolment, the client's evidence m1 and public value
 * a on verification (base64).
 */
public class SRPPasscodeData {
    public String v;
    public String m1;
    public String a;
}
