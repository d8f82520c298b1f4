package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's matching message (the vendor palm engine cannot be had): how well the palm shown
 * matches one of the models given for matching (score 0..1) and whether that is a match.
 */
public class PalmMatchingResultMessage extends PalmMessage {
    public boolean result;
    public float score;

    public PalmMatchingResultMessage(boolean result, float score) {
        super(PalmMessageEnum.MatchingResult);
        this.result = result;
        this.score = score;
    }
}
