package com.qualevik.sdk.voice;

/**
 * Told what a listener-driven audio recorder does while it records: the peak level when it changes, the time
 * recorded so far, a stop at the maximum duration, and errors.
 */
public interface IAudioRecorderListener {

    void onAudioStoppedOnTimeout();

    void onRecordingTimeTick(double seconds);

    void onError(Exception exception);

    void onLevelChanged(short level);
}
