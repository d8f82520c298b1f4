package com.veldenia.smma;

/**
 * Stand-in for the module class of the recognition kit's native engine (a JNI library that cannot be had): it wraps
 * a camera frame for the recognizers.
 */
public class smma {

    /** The image format the engine reads: NV21, whose first width x height bytes are the luma plane. */
    public static final int FORMAT_NV21 = 11;

    private smma() {
    }

    public static String getVersion() {
        return "stand-in 1.0";
    }

    /** Wraps a frame taken at the given time; its data must hold at least the luma plane the descriptor names. */
    public static ImageContainer makeImageContainer(long timestamp, byte[] data, ImageDescriptor descriptor) {
        if (descriptor.isDeleted()) {
            throw new IllegalStateException("The image descriptor is deleted.");
        }
        if (descriptor.getFormat() != FORMAT_NV21) {
            throw new IllegalArgumentException("Unsupported image format " + descriptor.getFormat());
        }
        if (data == null || data.length < descriptor.getWidth() * descriptor.getHeight()) {
            throw new IllegalArgumentException("The image is smaller than its descriptor says.");
        }
        return new ImageContainer(timestamp, data, descriptor);
    }
}
