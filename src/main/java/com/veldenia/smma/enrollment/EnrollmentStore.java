package com.veldenia.smma.enrollment;

import android.os.Parcelable;

/**
 * Where an enrolment made by the kit is kept: its bytes, which can be replaced or deleted.
 */
public interface EnrollmentStore extends Parcelable {

    void delete();

    byte[] getBytes();

    void setBytes(byte[] newBytes);
}
