/*
 * Settings for an enrolment: the store to save into is set at construction, the recognizer is an
 * enroller built for a fixed number of frames, and the session binds these settings to a camera
 * preview.
 */
package com.veldenia.smma.param;

import android.content.Context;
import android.os.Parcel;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.enrollment.EnrollmentStore;
import com.veldenia.smma.session.EnrollSession;
import com.veldenia.video.CameraPreview;

/**
 * The settings of an enrolment, which is saved into the given store.
 */
public class EnrollParams extends SmmaParams<MultiEnroller> {

    /** The face frames an enrolment is made from. */
    private static final int ENROLL_FRAMES = 5;

    public EnrollParams(Context context, EnrollmentStore store) {
        super(context);
        setEnrollmentStore(store);
    }

    protected EnrollParams(Parcel in) {
        // Only the superclass reads from the Parcel, because this class adds no fields of its own.
        super(in);
    }

    @Override
    public MultiEnroller makeRecognizer() {
        return new MultiEnroller(ENROLL_FRAMES);
    }

    public EnrollSession makeRecognitionSession(CameraPreview preview) {
        return new EnrollSession(this, preview);
    }

    /**
     * Android looks up this field by name to rebuild EnrollParams from a Parcel.
     */
    public static final Creator<EnrollParams> CREATOR = new Creator<EnrollParams>() {
        @Override
        public EnrollParams createFromParcel(Parcel in) {
            return new EnrollParams(in);
        }

        @Override
        public EnrollParams[] newArray(int size) {
            return new EnrollParams[size];
        }
    };
}
