/*
 * Reads a GIF's logical screen descriptor, global colour table and frame table into a GifHeader
 * without decoding pixels. setData resets the header and wraps the bytes, then getHeader reads the
 * screen descriptor and walks the blocks, recording each frame's position, disposal, delay, colour
 * table and data offset while skipping the image data. No failure throws out: every read catches
 * underflow and sets the status, the block loop ends once the status is not OK, and callers check
 * getStatus.
 */
package com.brirono.app;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the header and the frame table of a GIF without decoding pixels.
 */
public class GifHeaderParser {
    /** Frames with a delay under 20 ms play at 100 ms, as browsers do. */
    private static final int MIN_FRAME_DELAY = 2;
    /**
     * Both delays are in hundredths of a second, so 10 means 100 ms.
     */
    private static final int DEFAULT_FRAME_DELAY = 10;

    private ByteBuffer rawData;
    private GifHeader header;

    public GifHeaderParser setData(byte[] data) {
        rawData = null;
        header = new GifHeader();
        if (data != null) {
            // The read-only view keeps its own position, so the caller's array is never written;
            // little-endian order matches GIF's two-byte fields.
            rawData = ByteBuffer.wrap(data).asReadOnlyBuffer();
            rawData.position(0);
            rawData.order(ByteOrder.LITTLE_ENDIAN);
        } else {
            header.status = GifHeader.STATUS_OPEN_ERROR;
        }
        return this;
    }

    public void clear() {
        rawData = null;
        header = null;
    }

    /** Parses the data given to setData. */
    public GifHeader getHeader() {
        if (header == null) {
            throw new IllegalStateException("You must call setData() before getHeader()");
        }
        // With null data the status is already OPEN_ERROR and the header comes back without
        // reading anything.
        if (err()) {
            return header;
        }
        readHeader();
        if (!err()) {
            readContents();
            if (header.frameCount < 0) {
                header.status = GifHeader.STATUS_FORMAT_ERROR;
            }
        }
        return header;
    }

    private void readContents() {
        boolean done = false;
        while (!(done || err())) {
            int code = read();
            switch (code) {
                case 0x2C: // image descriptor
                    // An image with no graphic control block before it gets a fresh FrameInfo with
                    // delay 0, which readBitmap turns into the default.
                    if (header.currentFrame == null) {
                        header.currentFrame = new GifHeader.FrameInfo();
                    }
                    readBitmap();
                    break;
                case 0x21: // extension
                    code = read();
                    if (code == 0xF9) {
                        // Each graphic control block starts a new frame, and its values apply to
                        // the next image descriptor.
                        header.currentFrame = new GifHeader.FrameInfo();
                        readGraphicControlExt();
                    } else {
                        // application, comment, plain text: nothing the decoder needs
                        skip();
                    }
                    break;
                case 0x3B: // trailer
                    done = true;
                    break;
                default:
                    // Any other byte marks a format error, which also ends the loop.
                    header.status = GifHeader.STATUS_FORMAT_ERROR;
            }
        }
    }

    private void readGraphicControlExt() {
        read(); // block size
        int packed = read();
        GifHeader.FrameInfo frame = header.currentFrame;
        // Bits 2 to 4 hold the disposal method; an unspecified 0 is treated as DISPOSAL_NONE.
        frame.dispose = (packed & 0x1c) >> 2;
        if (frame.dispose == 0) {
            frame.dispose = GifHeader.DISPOSAL_NONE;
        }
        frame.transparency = (packed & 1) != 0;
        // Example: 5 gives 50 ms, while 0 or 1 gives 10, i.e. 100 ms.
        int delayInHundredths = readShort();
        if (delayInHundredths < MIN_FRAME_DELAY) {
            delayInHundredths = DEFAULT_FRAME_DELAY;
        }
        frame.delay = delayInHundredths * 10;
        frame.transIndex = read();
        read(); // block terminator
    }

    private void readBitmap() {
        GifHeader.FrameInfo frame = header.currentFrame;
        frame.ix = readShort();
        frame.iy = readShort();
        frame.iw = readShort();
        frame.ih = readShort();
        int packed = read();
        boolean lctFlag = (packed & 0x80) != 0;
        // The low three bits n give 2^(n+1) entries, so 7 gives 256.
        int lctSize = (int) Math.pow(2, (packed & 0x07) + 1);
        frame.interlace = (packed & 0x40) != 0;
        if (frame.delay == 0) {
            frame.delay = DEFAULT_FRAME_DELAY * 10;
        }
        frame.lct = lctFlag ? readColorTable(lctSize) : null;
        // The decoder starts reading a frame at this offset, which is the code-size byte before
        // the data sub-blocks.
        frame.bufferFrameStart = rawData.position();
        read(); // LZW minimum code size
        skip(); // image data blocks
        // A frame whose data runs past the end is not added, so frameCount counts only complete
        // frames.
        if (err()) {
            return;
        }
        header.frameCount++;
        header.frames.add(frame);
        // Clearing it gives a following image without a graphic control block fresh defaults
        // instead of this frame's values.
        header.currentFrame = null;
    }

    private void readHeader() {
        StringBuilder id = new StringBuilder();
        // All six signature bytes are read, but only the "GIF" prefix is checked and the version
        // is not.
        for (int i = 0; i < 6; i++) {
            id.append((char) read());
        }
        if (!id.toString().startsWith("GIF")) {
            header.status = GifHeader.STATUS_FORMAT_ERROR;
            return;
        }
        header.width = readShort();
        header.height = readShort();
        int packed = read();
        header.gctFlag = (packed & 0x80) != 0;
        // 2 << n equals 2^(n+1), the same size rule as the local table.
        header.gctSize = 2 << (packed & 7);
        header.bgIndex = read();
        read(); // pixel aspect ratio
        if (header.gctFlag && !err()) {
            header.gct = readColorTable(header.gctSize);
            header.bgColor = header.gct != null && header.bgIndex < header.gct.length
                    ? header.gct[header.bgIndex] : 0;
        }
    }

    private int[] readColorTable(int ncolors) {
        byte[] c = new byte[3 * ncolors];
        try {
            rawData.get(c);
        } catch (BufferUnderflowException e) {
            header.status = GifHeader.STATUS_FORMAT_ERROR;
            return null;
        }
        // The table always has 256 entries, so any 8-bit index stays in bounds; entries past
        // ncolors stay 0, and the ones read are fully opaque.
        int[] tab = new int[256];
        for (int i = 0, j = 0; i < ncolors; i++) {
            int r = c[j++] & 0xff;
            int g = c[j++] & 0xff;
            int b = c[j++] & 0xff;
            tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return tab;
    }

    /** Skips a chain of data sub-blocks up to the zero-length terminator. */
    private void skip() {
        int blockSize;
        do {
            blockSize = read();
            if (blockSize > 0) {
                // The bounds check comes first because moving a ByteBuffer position past its limit
                // throws an IllegalArgumentException instead of underflowing.
                if (rawData.position() + blockSize > rawData.limit()) {
                    header.status = GifHeader.STATUS_FORMAT_ERROR;
                    return;
                }
                rawData.position(rawData.position() + blockSize);
            }
        } while (blockSize > 0 && !err());
    }

    private int read() {
        try {
            // The mask makes the byte unsigned, 0 to 255; on underflow 0 is returned and the
            // status records the error.
            return rawData.get() & 0xFF;
        } catch (BufferUnderflowException e) {
            header.status = GifHeader.STATUS_FORMAT_ERROR;
            return 0;
        }
    }

    private int readShort() {
        try {
            return rawData.getShort() & 0xFFFF;
        } catch (BufferUnderflowException e) {
            header.status = GifHeader.STATUS_FORMAT_ERROR;
            return 0;
        }
    }

    private boolean err() {
        return header.status != GifHeader.STATUS_OK;
    }
}
