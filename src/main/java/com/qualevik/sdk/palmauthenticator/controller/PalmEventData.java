/*
 * Marker type with no methods that tags objects usable as PalmEvent payloads.
 */
package com.qualevik.sdk.palmauthenticator.controller;

public interface PalmEventData {
}
