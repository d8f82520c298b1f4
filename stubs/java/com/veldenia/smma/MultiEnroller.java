package com.veldenia.smma;

/**
 * Stand-in for the recognition kit engine's enroller (native engine, not available): it averages the grids of the
 * face frames it is given in a good light, and the enrolment is complete after the number of frames it was made for.
 */
public class MultiEnroller extends MultiRecognizer {

    private final int framesNeeded;
    private final float[] sum = new float[GRID * GRID];
    private int frames;

    public MultiEnroller(int framesNeeded) {
        this.framesNeeded = framesNeeded;
    }

    @Override
    protected void onFrame(Frame frame) {
        if (frame.face && frames < framesNeeded) {
            float[] cells = frame.normalised();
            for (int i = 0; i < sum.length; i++) {
                sum[i] += cells[i];
            }
            frames++;
        }
        state = new FaceRecognizerState(frame.face ? FaceRecognizerState.FACE_FOUND : FaceRecognizerState.FACE_NOT_FOUND,
                frame.light, FaceRecognizerState.LIVENESS_UNDECIDED, 0, null);
    }

    public boolean isEnrollmentComplete() {
        return frames >= framesNeeded;
    }

    /** The enrolled face, once complete. */
    public byte[] getEnrollment() {
        if (!isEnrollmentComplete()) {
            throw new IllegalStateException("The enrolment is not complete.");
        }
        return toBytes(normalise(sum.clone()));
    }
}
