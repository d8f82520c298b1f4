package com.qualevik.sdk.authenticator.controller;

/**
 * The outcome of a failed attempt as far as the authenticator's lock is concerned.
 */
public interface LockResult {
}
