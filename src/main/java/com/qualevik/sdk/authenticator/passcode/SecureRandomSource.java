package com.qualevik.sdk.authenticator.passcode;

import java.security.SecureRandom;

/**
 * The randomness of the SRP-6a client.
 */
public class SecureRandomSource extends SecureRandom {
}
