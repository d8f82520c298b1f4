package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's detection message (the vendor palm engine cannot be had): the hands found in a
 * frame.
 */
public class PalmsDetectedMessage extends PalmMessage {
    public DetectedPalm[] palms;

    public PalmsDetectedMessage(DetectedPalm... palms) {
        super(PalmMessageEnum.PalmsDetected);
        this.palms = palms;
    }

    /** One found hand and where it is. */
    public static class DetectedPalm {
        public PalmQuad quad;

        public DetectedPalm(PalmQuad quad) {
            this.quad = quad;
        }
    }
}
