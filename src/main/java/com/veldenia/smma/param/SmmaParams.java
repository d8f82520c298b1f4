package com.veldenia.smma.param;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.enrollment.EnrollmentStore;

import java.io.File;

/**
 * The settings of a recognition session, handed to its fragment in the arguments: which modes it uses (a mask of
 * 1 = voice and 2 = face, the one the engine handles), the names of its broadcasts, its timeout and security level,
 * and the store of the enrolment it makes or checks. A subclass makes the session's recognizer.
 */
public abstract class SmmaParams<T extends MultiRecognizer> implements Parcelable {

    /** The name under which params travel in bundles and intents. */
    public static final String FIELD_NAME = "com.veldenia.smma.param.SmmaParams";

    protected Context context;
    private int modes = 2;
    private int securityLevel = 2;
    private int timeoutMS = 30000;
    private String[] modelAssets = new String[0];
    private File logDir;
    private EnrollmentStore enrollmentStore;

    protected SmmaParams(Context context) {
        this.context = context;
    }

    protected SmmaParams(Parcel in) {
        modes = in.readInt();
        securityLevel = in.readInt();
        timeoutMS = in.readInt();
        modelAssets = in.createStringArray();
        String log = in.readString();
        logDir = log == null ? null : new File(log);
        enrollmentStore = in.readParcelable(SmmaParams.class.getClassLoader());
    }

    /** The params kept under {@link #FIELD_NAME}, bound to the activity that shows their session. */
    @SuppressWarnings("unchecked")
    public static <P extends SmmaParams<?>> P fromBundle(Bundle bundle, Activity activity) {
        bundle.setClassLoader(SmmaParams.class.getClassLoader());
        P params = (P) bundle.getParcelable(FIELD_NAME);
        if (params != null) {
            params.context = activity;
        }
        return params;
    }

    /** Makes the engine's recognizer for these settings. */
    public abstract T makeRecognizer();

    public void setModes(int modes) {
        this.modes = modes;
    }

    public boolean usesMode(int mode) {
        return (modes & mode) != 0;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public int getTimeoutMS() {
        return timeoutMS;
    }

    public void setTimeoutMS(int timeoutMS) {
        this.timeoutMS = timeoutMS;
    }

    public String[] getModelAssets() {
        return modelAssets;
    }

    public void setLogDir(File logDir) {
        this.logDir = logDir;
    }

    public EnrollmentStore getEnrollmentStore() {
        return enrollmentStore;
    }

    public void setEnrollmentStore(EnrollmentStore enrollmentStore) {
        this.enrollmentStore = enrollmentStore;
    }

    /** The action of the broadcast that carries the session's result. */
    public String getBroadcastName() {
        return getClass().getName() + ".RESULT";
    }

    /** The action of the broadcast that carries a new session before it starts. */
    public String getInitBroadcastName() {
        return getClass().getName() + ".INIT";
    }

    public String getSmmaVersion() {
        return com.veldenia.smma.smma.getVersion();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(modes);
        out.writeInt(securityLevel);
        out.writeInt(timeoutMS);
        out.writeStringArray(modelAssets);
        out.writeString(logDir == null ? null : logDir.getPath());
        out.writeParcelable(enrollmentStore, flags);
    }

    @Override
    public String toString() {
        return "modes=" + modes + ", securityLevel=" + securityLevel + ", timeoutMS=" + timeoutMS
                + ", enrollmentStore=" + enrollmentStore;
    }
}
