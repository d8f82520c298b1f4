package com.qualevik.sdk.face;

import java.nio.ByteBuffer;

/**
 * Stand-in for the face engine behind com.qualevik.sdk.face (a native engine that cannot be had). It works on the
 * luma of a frame: the face is the box around the frame's textured 8 x 8 blocks (a plain background has none); its
 * template is the brightness of a 16 x 16 grid over that box, and two faces match as well as their grids correlate.
 * A mask shows as a face whose lower third has lost its texture.
 */
public class FaceEngine {

    private static final int BLOCK = 8;
    private static final double TEXTURE = 12;
    private static final int MIN_BLOCKS = 6;
    private static final int GRID = 16;
    private static final double CENTRE_TOLERANCE = 0.12;

    /** The face's box in pixels, and the texture of its blocks. */
    private static final class Box {
        int left;
        int top;
        int right;
        int bottom;
        double texture;
        boolean mask;
    }

    public Result analyze(YUV image) {
        Box box = findFace(image);
        if (box == null) {
            return new Result(false, false, new Result.QualityResult(0, 0f, false, 0));
        }
        int width = box.right - box.left;
        int height = box.bottom - box.top;
        double centreX = box.left + width / 2.0;
        double centreY = box.top + height / 2.0;
        boolean centred = Math.abs(centreX - image.getWidth() / 2.0) <= CENTRE_TOLERANCE * image.getWidth()
                && Math.abs(centreY - image.getHeight() / 2.0) <= CENTRE_TOLERANCE * image.getHeight();
        double mean = 0;
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                mean += image.getLuma(x, y);
            }
        }
        mean /= (double) width * height;
        int lighting = mean < 50 ? -1 : mean > 205 ? 1 : 0;
        return new Result(true, box.mask, new Result.QualityResult((int) Math.round(width * 0.4),
                (float) Math.min(1, box.texture / 40), centred, lighting));
    }

    /** The template of the face in the frame, or null when there is none. */
    public byte[] createTemplate(YUV image) {
        Box box = findFace(image);
        if (box == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(GRID * GRID * 4);
        for (float value : grid(image, box)) {
            buffer.putFloat(value);
        }
        return buffer.array();
    }

    /** How well the face in the frame matches the template (0 when there is no face). */
    public RecognitionResult compare(byte[] template, YUV image) {
        if (template.length != GRID * GRID * 4) {
            throw new IllegalArgumentException("Not a template of this engine.");
        }
        Box box = findFace(image);
        if (box == null) {
            return new RecognitionResult(0f);
        }
        float[] enrolled = new float[GRID * GRID];
        ByteBuffer.wrap(template).asFloatBuffer().get(enrolled);
        float[] seen = grid(image, box);
        double correlation = 0;
        for (int i = 0; i < seen.length; i++) {
            correlation += enrolled[i] * seen[i];
        }
        return new RecognitionResult((float) Math.max(0, correlation / seen.length));
    }

    private static Box findFace(YUV image) {
        int columns = image.getWidth() / BLOCK;
        int rows = image.getHeight() / BLOCK;
        boolean[] textured = new boolean[columns * rows];
        Box box = null;
        int count = 0;
        double texture = 0;
        for (int by = 0; by < rows; by++) {
            for (int bx = 0; bx < columns; bx++) {
                double sum = 0;
                double squares = 0;
                for (int y = by * BLOCK; y < (by + 1) * BLOCK; y++) {
                    for (int x = bx * BLOCK; x < (bx + 1) * BLOCK; x++) {
                        int luma = image.getLuma(x, y);
                        sum += luma;
                        squares += luma * luma;
                    }
                }
                double mean = sum / (BLOCK * BLOCK);
                double deviation = Math.sqrt(Math.max(0, squares / (BLOCK * BLOCK) - mean * mean));
                if (deviation > TEXTURE) {
                    textured[by * columns + bx] = true;
                    texture += deviation;
                    count++;
                    if (box == null) {
                        box = new Box();
                        box.left = bx;
                        box.top = by;
                        box.right = bx;
                        box.bottom = by;
                    }
                    box.left = Math.min(box.left, bx);
                    box.right = Math.max(box.right, bx);
                    box.top = Math.min(box.top, by);
                    box.bottom = Math.max(box.bottom, by);
                }
            }
        }
        if (count < MIN_BLOCKS) {
            return null;
        }
        int boxColumns = box.right - box.left + 1;
        int boxRows = box.bottom - box.top + 1;
        if (boxColumns * 2 < boxRows || boxRows * 2 < boxColumns) {
            return null;
        }
        int upper = 0;
        int lower = 0;
        int lowerStart = box.bottom - boxRows / 3 + 1;
        for (int by = box.top; by <= box.bottom; by++) {
            for (int bx = box.left; bx <= box.right; bx++) {
                if (textured[by * columns + bx]) {
                    if (by >= lowerStart) {
                        lower++;
                    } else {
                        upper++;
                    }
                }
            }
        }
        int lowerBlocks = (box.bottom - lowerStart + 1) * boxColumns;
        int upperBlocks = boxRows * boxColumns - lowerBlocks;
        box.mask = lower < 0.25 * lowerBlocks && upper >= 0.5 * upperBlocks;
        box.texture = texture / count;
        box.left *= BLOCK;
        box.top *= BLOCK;
        box.right = (box.right + 1) * BLOCK;
        box.bottom = (box.bottom + 1) * BLOCK;
        return box;
    }

    /** The brightness of a grid over the box, with its mean taken away and scaled to unit deviation. */
    private static float[] grid(YUV image, Box box) {
        float[] cells = new float[GRID * GRID];
        int[] counts = new int[GRID * GRID];
        int width = box.right - box.left;
        int height = box.bottom - box.top;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cell = y * GRID / height * GRID + x * GRID / width;
                cells[cell] += image.getLuma(box.left + x, box.top + y);
                counts[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < cells.length; i++) {
            cells[i] /= Math.max(1, counts[i]);
            mean += cells[i];
        }
        mean /= cells.length;
        double deviation = 0;
        for (float cell : cells) {
            deviation += (cell - mean) * (cell - mean);
        }
        deviation = Math.sqrt(deviation / cells.length);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = deviation == 0 ? 0 : (float) ((cells[i] - mean) / deviation);
        }
        return cells;
    }
}
