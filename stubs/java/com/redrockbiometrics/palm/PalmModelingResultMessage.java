package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's modelling message (the vendor palm engine cannot be had): a palm model made from
 * the frames shown, as bytes to store and hand back for matching.
 */
public class PalmModelingResultMessage extends PalmMessage {
    public byte[] data;
    public PalmModelID modelID;

    public PalmModelingResultMessage(byte[] data, int sidedness) {
        super(PalmMessageEnum.ModelingResult);
        this.data = data;
        this.modelID = new PalmModelID(sidedness);
    }
}
