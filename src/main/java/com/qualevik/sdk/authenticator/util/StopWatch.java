package com.qualevik.sdk.authenticator.util;

import android.os.Bundle;
import android.os.SystemClock;

/**
 * Times a step and puts the elapsed milliseconds into a result bundle under its key.
 */
public class StopWatch {

    private final String key;
    private long started;

    public StopWatch(String key) {
        this.key = key;
    }

    public void start() {
        started = SystemClock.elapsedRealtime();
    }

    public void stop(Bundle result) {
        result.putString(key, String.valueOf(SystemClock.elapsedRealtime() - started));
    }
}
