package com.redrockbiometrics.palm;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for the vendor palm engine (which cannot be had). It works on the 8-bit grey frames it is given:
 * <ul>
 * <li>a hand is the bright region against the darker background (grey values above the middle of the frame's
 * range) when it covers 3 to 90% of the frame; a hand that fills 80% or more of its bounding box is a fist, any
 * other an open palm with its fingers spread;</li>
 * <li>the side of a hand comes from its thumb, which reaches out of the palm and so pulls the bounding box further
 * to its side than the hand's mass: held up with the palm to the camera and the fingers up, a right hand shows its
 * thumb on the image's right (sidedness 1 = right, 0 = left);</li>
 * <li>a palm's features are the pattern of its lines: the mean grey of the hand's pixels in each cell of a 16 x 16
 * grid over the hand, less the hand's mean, normalised; two palms are compared by the correlation of their
 * features;</li>
 * <li>modelling makes a model from three open-palm frames in a row that agree; matching compares one open palm with
 * each model given (one result a model); with liveness on, a match is followed by a liveness check that passes when
 * the hand closes into a fist and fails when the hand shows no change at all for ten frames (a still picture).</li>
 * </ul>
 * Each frame's messages are queued and taken one by one. The licence check knows no valid key.
 */
public class PalmRecognizer {

    private static final int GRID = 16;
    private static final int MIN_CONTRAST = 40;
    private static final float FIST_FILL = 0.8f;
    private static final float MODEL_AGREEMENT = 0.9f;
    private static final float MATCH_THRESHOLD = 0.8f;
    private static final int MODEL_FRAMES = 3;
    private static final int STILL_FRAMES = 10;
    private static final int MODEL_VERSION = 1;

    private enum Mode {
        IDLE, MODELING, MATCHING, LIVENESS
    }

    private final Queue<PalmMessage> messages = new ArrayDeque<>();
    private Mode mode = Mode.IDLE;
    private final float[][] modelFrames = new float[MODEL_FRAMES][];
    private final int[] modelFrameSides = new int[MODEL_FRAMES];
    private int modelFrameCount;
    private float[][] models = new float[0][];
    private int[] modelSides = new int[0];
    private boolean liveness;
    private int[] lastSamples;
    private int stillFrames;

    /** Checks a licence key; this stand-in holds no licence list, so it recognises no key as valid. */
    public synchronized PalmStatus SetLicense(String key) {
        return PalmStatus.InvalidLicense;
    }

    /** Starts making a model from the frames that follow. */
    public synchronized PalmStatus StartModeling() {
        messages.clear();
        modelFrameCount = 0;
        mode = Mode.MODELING;
        return PalmStatus.Success;
    }

    /** Starts matching the frames that follow against the given models (as modelling made them). */
    public synchronized PalmStatus StartMatching(byte[][] data, boolean checkLiveness) {
        messages.clear();
        mode = Mode.IDLE;
        if (data == null || data.length == 0) {
            return PalmStatus.InvalidModel;
        }
        float[][] decoded = new float[data.length][];
        int[] sides = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            ByteBuffer buffer = data[i] == null ? null : ByteBuffer.wrap(data[i]);
            if (buffer == null || buffer.remaining() != 8 + 4 * GRID * GRID || buffer.getInt() != MODEL_VERSION) {
                return PalmStatus.InvalidModel;
            }
            sides[i] = buffer.getInt();
            decoded[i] = new float[GRID * GRID];
            buffer.asFloatBuffer().get(decoded[i]);
        }
        models = decoded;
        modelSides = sides;
        liveness = checkLiveness;
        mode = Mode.MATCHING;
        return PalmStatus.Success;
    }

    /** Looks at one frame and queues what it finds: nothing when it shows no hand. */
    public synchronized void ProcessFrame(PalmFrame frame) {
        if (frame == null || frame.data == null || frame.bitsPerPixel != 8 || frame.width <= 0 || frame.height <= 0
                || frame.data.length < frame.width * frame.height) {
            PalmMessage invalid = new PalmMessage(PalmMessageEnum.None);
            invalid.status = PalmStatus.InvalidFrame;
            messages.add(invalid);
            return;
        }
        Hand hand = Hand.find(frame);
        if (hand == null) {
            return;
        }
        messages.add(new PalmsDetectedMessage(new PalmsDetectedMessage.DetectedPalm(hand.quad)));
        switch (mode) {
            case MODELING:
                model(hand);
                break;
            case MATCHING:
                match(hand);
                break;
            case LIVENESS:
                checkLiveness(hand);
                break;
            default:
                break;
        }
    }

    /** The next queued message, or null when there is none. */
    public synchronized PalmMessage WaitMessage() {
        return messages.poll();
    }

    private void model(Hand hand) {
        if (hand.fist || hand.features == null) {
            modelFrameCount = 0;
            return;
        }
        if (modelFrameCount > 0 && correlate(modelFrames[0], hand.features) < MODEL_AGREEMENT) {
            modelFrameCount = 0;
        }
        modelFrames[modelFrameCount] = hand.features;
        modelFrameSides[modelFrameCount] = hand.side;
        modelFrameCount++;
        if (modelFrameCount == MODEL_FRAMES) {
            float[] sum = new float[GRID * GRID];
            int rightVotes = 0;
            for (int i = 0; i < MODEL_FRAMES; i++) {
                for (int j = 0; j < sum.length; j++) {
                    sum[j] += modelFrames[i][j];
                }
                rightVotes += modelFrameSides[i];
            }
            int side = 2 * rightVotes > MODEL_FRAMES ? 1 : 0;
            ByteBuffer model = ByteBuffer.allocate(8 + 4 * GRID * GRID).putInt(MODEL_VERSION).putInt(side);
            model.asFloatBuffer().put(normalise(sum));
            messages.add(new PalmModelingResultMessage(model.array(), side));
            mode = Mode.IDLE;
        }
    }

    private void match(Hand hand) {
        if (hand.fist || hand.features == null) {
            return;
        }
        boolean matched = false;
        for (int i = 0; i < models.length; i++) {
            float score = modelSides[i] == hand.side ? Math.max(0f, correlate(models[i], hand.features)) : 0f;
            matched |= score >= MATCH_THRESHOLD;
            messages.add(new PalmMatchingResultMessage(score >= MATCH_THRESHOLD, score));
        }
        if (matched && liveness) {
            lastSamples = hand.samples;
            stillFrames = 0;
            mode = Mode.LIVENESS;
            messages.add(new PalmMessage(PalmMessageEnum.LivenessStarted));
        } else {
            mode = Mode.IDLE;
        }
    }

    private void checkLiveness(Hand hand) {
        if (hand.fist) {
            finishLiveness(true);
            return;
        }
        stillFrames = unchanged(lastSamples, hand.samples) ? stillFrames + 1 : 0;
        lastSamples = hand.samples;
        if (stillFrames >= STILL_FRAMES) {
            finishLiveness(false);
        }
    }

    private void finishLiveness(boolean live) {
        messages.add(new PalmLivenessResultMessage(live));
        messages.add(new PalmMessage(PalmMessageEnum.LivenessFinished));
        mode = Mode.IDLE;
    }

    private static boolean unchanged(int[] a, int[] b) {
        if (a == null || a.length != b.length) {
            return false;
        }
        long difference = 0;
        for (int i = 0; i < a.length; i++) {
            difference += Math.abs(a[i] - b[i]);
        }
        return difference < a.length;
    }

    private static float correlate(float[] a, float[] b) {
        float sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    /** Zero mean, unit length; null when there is no pattern to speak of. */
    private static float[] normalise(float[] values) {
        float mean = 0;
        for (float value : values) {
            mean += value / values.length;
        }
        double length = 0;
        for (int i = 0; i < values.length; i++) {
            values[i] -= mean;
            length += values[i] * values[i];
        }
        length = Math.sqrt(length);
        if (length < 2) {
            return null;
        }
        for (int i = 0; i < values.length; i++) {
            values[i] /= length;
        }
        return values;
    }

    /** A hand found in a frame, from a grid of samples of it. */
    private static final class Hand {
        PalmQuad quad;
        boolean fist;
        int side;
        float[] features;
        int[] samples;

        static Hand find(PalmFrame frame) {
            int width = frame.width;
            int step = Math.max(1, Math.min(width, frame.height) / 120);
            int cols = (width + step - 1) / step;
            int rows = (frame.height + step - 1) / step;
            int[] samples = new int[cols * rows];
            int min = 255;
            int max = 0;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int value = frame.data[r * step * width + c * step] & 0xFF;
                    samples[r * cols + c] = value;
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
            if (max - min < MIN_CONTRAST) {
                return null;
            }
            int threshold = (min + max) / 2;
            int count = 0;
            long sumX = 0;
            long sumValue = 0;
            int left = cols, top = rows, right = -1, bottom = -1;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int value = samples[r * cols + c];
                    if (value > threshold) {
                        count++;
                        sumX += c;
                        sumValue += value;
                        left = Math.min(left, c);
                        right = Math.max(right, c);
                        top = Math.min(top, r);
                        bottom = Math.max(bottom, r);
                    }
                }
            }
            if (count < 0.03 * samples.length || count > 0.9 * samples.length) {
                return null;
            }
            Hand hand = new Hand();
            hand.samples = samples;
            hand.quad = new PalmQuad();
            hand.quad.ax = hand.quad.dx = left * step;
            hand.quad.bx = hand.quad.cx = right * step;
            hand.quad.ay = hand.quad.by = top * step;
            hand.quad.cy = hand.quad.dy = bottom * step;
            int boxWidth = right - left + 1;
            int boxHeight = bottom - top + 1;
            hand.fist = count >= FIST_FILL * boxWidth * boxHeight;
            hand.side = (double) sumX / count < (left + right) / 2.0 ? 1 : 0;
            float mean = (float) sumValue / count;
            float[] cells = new float[GRID * GRID];
            int[] cellCounts = new int[GRID * GRID];
            for (int r = top; r <= bottom; r++) {
                for (int c = left; c <= right; c++) {
                    int value = samples[r * cols + c];
                    if (value > threshold) {
                        int cell = (r - top) * GRID / boxHeight * GRID + (c - left) * GRID / boxWidth;
                        cells[cell] += value - mean;
                        cellCounts[cell]++;
                    }
                }
            }
            for (int i = 0; i < cells.length; i++) {
                if (cellCounts[i] > 0) {
                    cells[i] /= cellCounts[i];
                }
            }
            hand.features = normalise(cells);
            return hand;
        }
    }
}
