package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's status codes (the vendor palm engine cannot be had): how an engine call or a
 * message turned out.
 */
public enum PalmStatus {
    Success,
    InvalidLicense,
    InvalidFrame,
    InvalidModel
}
