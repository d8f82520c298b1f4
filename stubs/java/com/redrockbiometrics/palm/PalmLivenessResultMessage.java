package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's liveness message (the vendor palm engine cannot be had): whether the hand made the
 * fist gesture asked for.
 */
public class PalmLivenessResultMessage extends PalmMessage {
    public boolean result;

    public PalmLivenessResultMessage(boolean result) {
        super(PalmMessageEnum.LivenessResult);
        this.result = result;
    }
}
