package com.qualevik.sdk.voice;

/**
 * An error of the voice engine, with the engine's result code (for example 1002 when the engine is not open).
 * The native engine throws it too.
 */
public class DaonVoiceException extends Exception {

    private final int code;

    public DaonVoiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
