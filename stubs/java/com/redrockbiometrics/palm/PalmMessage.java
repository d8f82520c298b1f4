package com.redrockbiometrics.palm;

/**
 * Stand-in for the palm engine's message (the vendor palm engine cannot be had): what the engine found in a frame,
 * queued by {@link PalmRecognizer#ProcessFrame} and taken with {@link PalmRecognizer#WaitMessage}.
 */
public class PalmMessage {
    public PalmStatus status = PalmStatus.Success;
    public PalmMessageEnum type;

    public PalmMessage(PalmMessageEnum type) {
        this.type = type;
    }
}
