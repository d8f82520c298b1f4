/*
 * Holds the settings of an authentication and turns them into the engine's authenticator or a
 * camera session. The fields are carried across a Parcel by writeToParcel and the Parcel
 * constructor, which must read them in the same order, after the superclass's own fields. The
 * enrolment comes from the store held by the superclass.
 */
package com.veldenia.smma.param;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import com.veldenia.smma.MultiAuthenticator;
import com.veldenia.smma.enrollment.EnrollmentStore;
import com.veldenia.smma.session.AuthSession;
import com.veldenia.video.CameraPreview;

import java.io.File;

/**
 * The settings of an authentication: the liveness check (type 0 none, 1 passive, 4 a challenge) and its security
 * level, eyes-open detection, and an optional icon for a button that lets the user choose another authenticator.
 */
public class AuthParams extends SmmaParams<MultiAuthenticator> {

    private int livenessType;
    /**
     * These defaults apply only to objects built from a Context; a parcelled copy takes whatever
     * values were written.
     */
    private int livenessSecurityLevel = 3;
    private boolean eyesOpenDetection;
    private int eyesOpenSecurityLevel = 2;
    private File authStatePath;
    private Integer altAuthIcon;

    public AuthParams(Context context) {
        super(context);
    }

    protected AuthParams(Parcel in) {
        super(in);
        livenessType = in.readInt();
        livenessSecurityLevel = in.readInt();
        // The boolean travels as an int, 1 for true and 0 for false.
        eyesOpenDetection = in.readInt() != 0;
        eyesOpenSecurityLevel = in.readInt();
        String state = in.readString();
        // A null string, written for a missing path, gives back a null path.
        authStatePath = state == null ? null : new File(state);
        // readValue with the Integer class loader restores the boxed icon or null, matching
        // writeValue below.
        altAuthIcon = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public void setLivenessType(int livenessType) {
        this.livenessType = livenessType;
    }

    public void setLivenessSecurityLevel(int livenessSecurityLevel) {
        this.livenessSecurityLevel = livenessSecurityLevel;
    }

    public void setEyesOpenDetection(boolean eyesOpenDetection) {
        this.eyesOpenDetection = eyesOpenDetection;
    }

    public void setEyesOpenSecurityLevel(int eyesOpenSecurityLevel) {
        this.eyesOpenSecurityLevel = eyesOpenSecurityLevel;
    }

    public void setAuthStatePath(File authStatePath) {
        this.authStatePath = authStatePath;
    }

    /** The drawable resource of the other-authenticator button, or null for no button. */
    public Integer getAltAuthIcon() {
        return altAuthIcon;
    }

    public void setAltAuthIcon(Integer altAuthIcon) {
        this.altAuthIcon = altAuthIcon;
    }

    public Drawable getIconDrawable(Context context, Integer icon) {
        // The icon is unboxed to an int resource ID when it is passed on.
        return ContextCompat.getDrawable(context, icon);
    }

    /** An authenticator for the enrolment in the store; with none it checks liveness alone. */
    @Override
    public MultiAuthenticator makeRecognizer() {
        EnrollmentStore store = getEnrollmentStore();
        // A missing store and an empty enrolment both become null, so the authenticator gets
        // either real bytes or nothing.
        byte[] enrollment = store == null ? null : store.getBytes();
        return new MultiAuthenticator(livenessType, livenessSecurityLevel, getSecurityLevel(),
                enrollment == null || enrollment.length == 0 ? null : enrollment);
    }

    /** A session that authenticates against the enrolment in the store; there must be one. */
    public AuthSession makeRecognitionSession(CameraPreview preview) {
        EnrollmentStore store = getEnrollmentStore();
        // Unlike makeRecognizer, a session refuses to start without an enrolment and throws
        // IllegalStateException instead of falling back to liveness alone.
        if (store == null || store.getBytes().length == 0) {
            throw new IllegalStateException("no users enrolled");
        }
        return new AuthSession(this, preview);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass's fields are written first, mirroring the Parcel constructor, which calls
        // super(in) before reading these.
        super.writeToParcel(out, flags);
        out.writeInt(livenessType);
        out.writeInt(livenessSecurityLevel);
        out.writeInt(eyesOpenDetection ? 1 : 0);
        out.writeInt(eyesOpenSecurityLevel);
        out.writeString(authStatePath == null ? null : authStatePath.getPath());
        out.writeValue(altAuthIcon);
    }

    @Override
    public String toString() {
        // Leaves out the eyes-open level, the state path and the icon.
        return super.toString() + ", livenessType=" + livenessType + ", livenessSecurityLevel="
                + livenessSecurityLevel + ", eyesOpenDetection=" + eyesOpenDetection;
    }

    /**
     * Android looks up this field by name to rebuild AuthParams from a Parcel.
     */
    public static final Creator<AuthParams> CREATOR = new Creator<AuthParams>() {
        @Override
        public AuthParams createFromParcel(Parcel in) {
            return new AuthParams(in);
        }

        @Override
        public AuthParams[] newArray(int size) {
            return new AuthParams[size];
        }
    };
}
