/*
 * Left or right palm, plus UNKNOWN when neither applies.
 */
package com.qualevik.sdk.palmauthenticator.controller;

public enum  PalmSide {
    UNKNOWN,
    LEFT,
    RIGHT
}
