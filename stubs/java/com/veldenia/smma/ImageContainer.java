package com.veldenia.smma;

/**
 * Stand-in for the recognition kit engine's image container (native engine, not available): one frame and its
 * descriptor. The recognizer reads it at once, so it keeps the caller's buffer; the time it was taken is not needed.
 */
public class ImageContainer {

    private final byte[] data;
    private final ImageDescriptor descriptor;

    ImageContainer(long timestamp, byte[] data, ImageDescriptor descriptor) {
        this.data = data;
        this.descriptor = descriptor;
    }

    byte[] getData() {
        return data;
    }

    ImageDescriptor getDescriptor() {
        return descriptor;
    }
}
