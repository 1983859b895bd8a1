package com.brirono.app;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Small helpers of the image pipeline: pooled queues, size checks and size estimates.
 */
public final class QueueFactory {
    private QueueFactory() {
    }

    public static <T> Queue<T> createQueue(int size) {
        return new ArrayDeque<>(Math.max(size, 0));
    }

    /** A size is valid when both sides are positive or ImageTarget.SIZE_ORIGINAL. */
    public static boolean isValidSize(int width, int height) {
        return isValidDimension(width) && isValidDimension(height);
    }

    private static boolean isValidDimension(int dimension) {
        return dimension > 0 || dimension == ImageTarget.SIZE_ORIGINAL;
    }

    /** Bytes held by the per-frame bookkeeping of count frames (one int each). */
    public static int sizeOf(int count) {
        return Math.max(count, 0) * Integer.BYTES;
    }
}
