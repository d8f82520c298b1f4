package com.veldenia.smma;

/**
 * Stand-in for the recognition kit engine's image descriptor (native engine, not available): the size and format of
 * the frames a recognizer is given. The stand-in looks at the middle of a frame, so it needs neither the frame's
 * rotation nor whether it is mirrored.
 */
public class ImageDescriptor {

    private final int height;
    private final int width;
    private final int format;
    private boolean deleted;

    public ImageDescriptor(int height, int width, int rotation, boolean mirrored, int format) {
        this.height = height;
        this.width = width;
        this.format = format;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getFormat() {
        return format;
    }

    boolean isDeleted() {
        return deleted;
    }

    public void delete() {
        deleted = true;
    }
}
