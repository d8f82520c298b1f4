package com.qualevik.fido.client.sdk.ui;

/**
 * The authenticators of a paged (tabbed) choice screen. This client offers only the standard choice UI, where the
 * app's chooser picks, so it never hands one out.
 */
public class PagedUIAuthenticators {
}
