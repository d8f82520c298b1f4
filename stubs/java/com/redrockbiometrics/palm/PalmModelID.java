package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's model identity (the vendor palm engine cannot be had): which hand a model is of,
 * 1 for a right hand and 0 for a left one.
 */
public class PalmModelID {
    public int sidedness;

    public PalmModelID(int sidedness) {
        this.sidedness = sidedness;
    }
}
