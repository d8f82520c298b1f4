package com.qualevik.sdk.face;

/**
 * How well a face matched the enrolled one: a score from 0 (nothing alike) to 1.
 */
public class RecognitionResult {

    private final float score;

    public RecognitionResult(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }
}
