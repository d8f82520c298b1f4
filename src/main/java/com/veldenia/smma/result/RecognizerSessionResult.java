/*
 * Holds how a recognition session ended and the score last recorded for it, and carries both
 * across a Parcel. The exit reason is written as its enum constant's name, or null while unset,
 * followed by the score as a float. The Parcel constructor, which CREATOR calls, reads them back
 * in that same order.
 */
package com.veldenia.smma.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.smma.session.ExitReason;

/**
 * The outcome of a recognition session: why it ended and its best match score.
 */
public class RecognizerSessionResult implements Parcelable {

    /** The name under which the result travels in the result intent. */
    public static final String FIELD_NAME = "com.veldenia.smma.result.RecognizerSessionResult";

    private ExitReason exitReason;
    /**
     * Stays 0 until a session sets it; AuthSession overwrites it after every processed frame.
     */
    private float score;

    public RecognizerSessionResult() {
    }

    protected RecognizerSessionResult(Parcel in) {
        String reason = in.readString();
        // A null string means no reason was set. A non-null name that is not a constant of
        // ExitReason makes valueOf throw IllegalArgumentException.
        exitReason = reason == null ? null : ExitReason.valueOf(reason);
        score = in.readFloat();
    }

    /** Null while the session runs. */
    public ExitReason getExitReason() {
        return exitReason;
    }

    public void setExitReason(ExitReason exitReason) {
        this.exitReason = exitReason;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the Parcel constructor: the reason string first, then the
        // score.
        out.writeString(exitReason == null ? null : exitReason.name());
        out.writeFloat(score);
    }

    @Override
    public String toString() {
        return "exitReason=" + exitReason + ", score=" + score;
    }

    public static final Creator<RecognizerSessionResult> CREATOR = new Creator<RecognizerSessionResult>() {
        @Override
        public RecognizerSessionResult createFromParcel(Parcel in) {
            return new RecognizerSessionResult(in);
        }

        @Override
        public RecognizerSessionResult[] newArray(int size) {
            return new RecognizerSessionResult[size];
        }
    };
}
