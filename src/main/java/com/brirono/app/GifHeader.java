package com.brirono.app;

import java.util.ArrayList;
import java.util.List;

/**
 * What {@link GifHeaderParser} reads from a GIF: the screen size, the global colours and where
 * each frame's image data starts.
 */
public class GifHeader {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /** Restore nothing; the next frame draws over this one. */
    static final int DISPOSAL_NONE = 1;
    /** Clear this frame's area to the background. */
    static final int DISPOSAL_BACKGROUND = 2;
    /** Restore this frame's area to what was there before it. */
    static final int DISPOSAL_PREVIOUS = 3;

    int[] gct;
    int status = STATUS_OK;
    int frameCount;
    FrameInfo currentFrame;
    final List<FrameInfo> frames = new ArrayList<>();
    int width;
    int height;
    boolean gctFlag;
    int gctSize;
    int bgIndex;
    int bgColor;

    public int getFrameCount() {
        return frameCount;
    }

    public int getStatus() {
        return status;
    }

    /** One frame's image descriptor and graphic control values. */
    static class FrameInfo {
        int ix, iy, iw, ih;
        boolean interlace;
        boolean transparency;
        int dispose;
        int transIndex;
        /** Delay after this frame, in ms. */
        int delay;
        /** Offset of the LZW minimum code size byte in the data. */
        int bufferFrameStart;
        int[] lct;
    }
}
