package com.veldenia.smma;

/**
 * Stand-in for the recognition kit engine's image descriptor (native engine, not available): the size, rotation,
 * mirroring and format of the frames a recognizer is given.
 */
public class ImageDescriptor {

    private final int height;
    private final int width;
    private final int rotation;
    private final boolean mirrored;
    private final int format;
    private boolean deleted;

    public ImageDescriptor(int height, int width, int rotation, boolean mirrored, int format) {
        this.height = height;
        this.width = width;
        this.rotation = rotation;
        this.mirrored = mirrored;
        this.format = format;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isMirrored() {
        return mirrored;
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
