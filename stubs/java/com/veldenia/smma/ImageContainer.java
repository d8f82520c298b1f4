package com.veldenia.smma;

/**
 * Stand-in for the recognition kit engine's image container (native engine, not available): one frame with the time
 * it was taken and its descriptor. The recognizer reads it at once, so it keeps the caller's buffer.
 */
public class ImageContainer {

    private final long timestamp;
    private final byte[] data;
    private final ImageDescriptor descriptor;

    ImageContainer(long timestamp, byte[] data, ImageDescriptor descriptor) {
        this.timestamp = timestamp;
        this.data = data;
        this.descriptor = descriptor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    byte[] getData() {
        return data;
    }

    ImageDescriptor getDescriptor() {
        return descriptor;
    }
}
