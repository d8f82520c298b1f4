/*
 * Told each capture result: success, client error, failed attempt or locked.
 */
package com.qualevik.sdk.authenticator.controller;

public interface CaptureCompleteListener {

    void onCaptureComplete(CaptureCompleteResult result);
}
