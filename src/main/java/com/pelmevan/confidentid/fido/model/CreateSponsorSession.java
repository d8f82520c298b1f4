package com.pelmevan.confidentid.fido.model;

/**
 * A sign-in request through a sponsor.
 */
public class CreateSponsorSession {
}
