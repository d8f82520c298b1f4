package com.pelmevan.confidentid.fido.model;

/**
 * The number of active authenticators of a user.
 */
public class ActiveAuthResponse {
}
