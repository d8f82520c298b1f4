package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's message types (the vendor palm engine cannot be had).
 */
public enum PalmMessageEnum {
    None,
    ModelingResult,
    PalmsDetected,
    MatchingResult,
    LivenessStarted,
    LivenessResult,
    LivenessFinished
}
