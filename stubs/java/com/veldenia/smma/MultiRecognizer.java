package com.veldenia.smma;

import java.nio.ByteBuffer;

/**
 * Stand-in for the base of the recognition kit engine's recognizers (native engine, not available). It works on the
 * luma plane of each frame: a face is present when the middle of the frame (where the user is told to look) has
 * enough contrast in a usable light, and a face is described by the brightness of a 16 x 16 grid over that middle.
 */
public abstract class MultiRecognizer {

    /** The data mode of face frames. */
    public static final int MODE_FACE = 2;

    static final int GRID = 16;
    private static final double MIN_CONTRAST = 18;
    private static final double MIN_LIGHT = 50;
    private static final double MAX_LIGHT = 205;

    private boolean started;
    private boolean deleted;
    protected FaceRecognizerState state = new FaceRecognizerState(FaceRecognizerState.UNKNOWN,
            FaceRecognizerState.UNKNOWN, FaceRecognizerState.LIVENESS_UNDECIDED, 0, null);

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (deleted) {
            throw new IllegalStateException("The recognizer is deleted.");
        }
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void delete() {
        started = false;
        deleted = true;
    }

    /** Analyses one frame; only face data is handled. */
    public void processData(int mode, ImageContainer image) {
        if (!started) {
            throw new IllegalStateException("The recognizer is not started.");
        }
        if (mode != MODE_FACE) {
            throw new IllegalArgumentException("The engine handles face data (mode 2) only.");
        }
        onFrame(Frame.of(image));
    }

    public FaceRecognizerState getFaceRecognizerState() {
        return state;
    }

    protected abstract void onFrame(Frame frame);

    /** What one frame shows: whether a face is there, the light, and the grid of brightness over the middle. */
    static final class Frame {
        final boolean face;
        final int light;
        final float[] cells = new float[GRID * GRID];

        private Frame(boolean face, int light) {
            this.face = face;
            this.light = light;
        }

        static Frame of(ImageContainer image) {
            int width = image.getDescriptor().getWidth();
            int height = image.getDescriptor().getHeight();
            byte[] data = image.getData();
            int left = width / 4;
            int top = height / 4;
            int regionWidth = width / 2;
            int regionHeight = height / 2;
            double sum = 0;
            double squares = 0;
            int[] cellCounts = new int[GRID * GRID];
            float[] cellSums = new float[GRID * GRID];
            for (int y = 0; y < regionHeight; y++) {
                int row = (top + y) * width + left;
                int cellRow = y * GRID / regionHeight * GRID;
                for (int x = 0; x < regionWidth; x++) {
                    int luma = data[row + x] & 0xff;
                    sum += luma;
                    squares += luma * luma;
                    int cell = cellRow + x * GRID / regionWidth;
                    cellSums[cell] += luma;
                    cellCounts[cell]++;
                }
            }
            double count = (double) regionWidth * regionHeight;
            double mean = sum / count;
            double contrast = Math.sqrt(Math.max(0, squares / count - mean * mean));
            int light = mean < MIN_LIGHT ? FaceRecognizerState.LIGHT_TOO_DARK
                    : mean > MAX_LIGHT ? FaceRecognizerState.LIGHT_TOO_BRIGHT : FaceRecognizerState.LIGHT_GOOD;
            Frame frame = new Frame(light == FaceRecognizerState.LIGHT_GOOD && contrast >= MIN_CONTRAST, light);
            for (int i = 0; i < frame.cells.length; i++) {
                frame.cells[i] = cellCounts[i] == 0 ? 0 : cellSums[i] / cellCounts[i];
            }
            return frame;
        }

        /** The grid with its mean taken away and scaled to unit deviation, so light changes do not count. */
        float[] normalised() {
            return normalise(cells.clone());
        }

        /** How much the face moved between two frames: the mean change of the grid's brightness. */
        static float motion(Frame a, Frame b) {
            float total = 0;
            for (int i = 0; i < a.cells.length; i++) {
                total += Math.abs(a.cells[i] - b.cells[i]);
            }
            return total / a.cells.length;
        }
    }

    static float[] normalise(float[] values) {
        double mean = 0;
        for (float v : values) {
            mean += v;
        }
        mean /= values.length;
        double deviation = 0;
        for (float v : values) {
            deviation += (v - mean) * (v - mean);
        }
        deviation = Math.sqrt(deviation / values.length);
        for (int i = 0; i < values.length; i++) {
            values[i] = deviation == 0 ? 0 : (float) ((values[i] - mean) / deviation);
        }
        return values;
    }

    /** The correlation of two normalised grids, from -1 to 1. */
    static float similarity(float[] a, float[] b) {
        double total = 0;
        for (int i = 0; i < a.length; i++) {
            total += a[i] * b[i];
        }
        return (float) (total / a.length);
    }

    static byte[] toBytes(float[] template) {
        ByteBuffer buffer = ByteBuffer.allocate(template.length * 4);
        for (float value : template) {
            buffer.putFloat(value);
        }
        return buffer.array();
    }

    static float[] fromBytes(byte[] bytes) {
        if (bytes.length != GRID * GRID * 4) {
            throw new IllegalArgumentException("Not an enrolment of this engine.");
        }
        float[] template = new float[GRID * GRID];
        ByteBuffer.wrap(bytes).asFloatBuffer().get(template);
        return template;
    }
}
