/*
 * Decodes the frames of an already parsed GIF into bitmaps, one frame at a time. setData supplies
 * the header and raw bytes and resets the position to before the first frame. advance must be
 * called before the first getNextFrame. Each getNextFrame first applies the previous frame's
 * disposal to a screen-sized int buffer, then LZW-decodes the current frame into palette indices
 * and copies their colours onto that buffer, de-interlacing rows as needed. Finally it copies the
 * buffer into a bitmap from the provider. The buffer carries over between calls, so frames must be
 * requested in order for the disposals to come out right.
 */
package com.brirono.app;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Decodes the frames of a parsed GIF one after the other (LZW, interlacing, transparency and
 * the three disposal methods). advance() moves to the next frame, wrapping to the first;
 * getNextFrame() renders the current one into a bitmap from the provider.
 */
public class GifDecoder {
    /** Where decoded frames get their bitmaps from and go back to. */
    public interface BitmapProvider {
        Bitmap obtain(int width, int height, Bitmap.Config config);

        void release(Bitmap bitmap);
    }

    private static final int MAX_STACK_SIZE = 4096;

    private final BitmapProvider bitmapProvider;
    private GifHeader header;
    private byte[] data;
    /**
     * -1 means no frame is selected yet; getNextFrame returns null and getNextDelay returns -1
     * until advance is called.
     */
    private int framePointer = -1;
    /**
     * prefix and suffix form the LZW string table (code to previous code and last byte), and
     * pixelStack holds one string's bytes in reverse; all three are allocated once, at the 12-bit
     * limit of 4096 codes.
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    private byte[] mainPixels;
    /** The whole screen as composed so far. */
    private int[] mainScratch;
    /** The screen before a frame that disposes to "previous" was drawn. */
    private int[] previousScratch;
    /**
     * One GIF data sub-block, which holds at most 255 bytes.
     */
    private final byte[] block = new byte[256];

    public GifDecoder(BitmapProvider provider) {
        this.bitmapProvider = provider;
    }

    public void setData(GifHeader header, byte[] data) {
        this.header = header;
        this.data = data;
        this.framePointer = -1;
        this.previousScratch = null;
        // Math.max keeps the array size from going negative on a bad header.
        int pixels = Math.max(header.width * header.height, 0);
        this.mainScratch = new int[pixels];
    }

    public void advance() {
        if (header.frameCount > 0) {
            // Wraps to the first frame: with 3 frames the pointer goes -1, 0, 1, 2, 0.
            framePointer = (framePointer + 1) % header.frameCount;
        }
    }

    /** The delay after frame n, in ms. */
    public int getDelay(int n) {
        // An index out of range, including -1 before the first advance, gives -1 rather than
        // throwing.
        if (n >= 0 && n < header.frameCount) {
            return header.frames.get(n).delay;
        }
        return -1;
    }

    /** The delay after the current frame, in ms. */
    public int getNextDelay() {
        return getDelay(framePointer);
    }

    /** Renders the current frame; null when there is none or its data is broken. */
    public synchronized Bitmap getNextFrame() {
        if (header == null || header.frameCount <= 0 || framePointer < 0 || data == null) {
            return null;
        }
        GifHeader.FrameInfo current = header.frames.get(framePointer);
        GifHeader.FrameInfo previous = framePointer > 0 ? header.frames.get(framePointer - 1) : null;
        int[] table = current.lct != null ? current.lct : header.gct;
        if (table == null) {
            return null;
        }
        // The table is cloned, so clearing the transparent entry doesn't change the palette shared
        // with other frames.
        int[] colors = table.clone();
        if (current.transparency && current.transIndex < colors.length) {
            // Colour 0 marks a transparent pixel: the copy loop below skips it, and the pixel
            // below shows through.
            colors[current.transIndex] = 0;
        }

        int width = header.width;
        int height = header.height;
        // The first frame, and each loop back to it, starts from an empty screen and drops any
        // saved copy.
        if (previous == null) {
            Arrays.fill(mainScratch, 0);
            previousScratch = null;
        } else if (previous.dispose == GifHeader.DISPOSAL_BACKGROUND) {
            // The previous frame's area is cleared to transparent when the current frame has
            // transparency, and otherwise filled with the background colour.
            int c = current.transparency ? 0 : header.bgColor;
            fillRect(mainScratch, previous, width, height, c);
        } else if (previous.dispose == GifHeader.DISPOSAL_PREVIOUS && previousScratch != null) {
            copyRect(previousScratch, mainScratch, previous, width, height);
        }
        if (current.dispose == GifHeader.DISPOSAL_PREVIOUS) {
            // The screen is saved before this frame is drawn, so the next frame can restore the
            // area this one covered.
            previousScratch = mainScratch.clone();
        }

        decodeBitmapData(current);

        // copy the frame's indexed pixels onto the screen, de-interlacing as needed
        int pass = 1;
        int inc = 8;
        int iline = 0;
        // i counts rows in the order they were decoded, and line is where the row goes on the
        // screen.
        for (int i = 0; i < current.ih; i++) {
            int line = i;
            // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
            // 4th from 2, then every 2nd from 1. For a frame 10 rows high that is 0, 8, 4, 2, 6,
            // 1, 3, 5, 7, 9.
            if (current.interlace) {
                if (iline >= current.ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += current.iy;
            // Rows below the screen are skipped, and dlim cuts each row off at the screen's right
            // edge.
            if (line < height) {
                int k = line * width;
                int dx = k + current.ix;
                int dlim = Math.min(dx + current.iw, k + width);
                // mainPixels holds rows in decoding order, so row i starts at i times the frame
                // width.
                int sx = i * current.iw;
                while (dx < dlim) {
                    int c = colors[mainPixels[sx++] & 0xff];
                    if (c != 0) {
                        mainScratch[dx] = c;
                    }
                    dx++;
                }
            }
        }

        // The provider's bitmap may be dirty, but setPixels overwrites the whole of it.
        Bitmap result = bitmapProvider.obtain(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(mainScratch, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Fills the frame's area on the screen, clipped to the screen's height and right edge; a row
     * whose start is already past the edge is skipped.
     */
    private static void fillRect(int[] dest, GifHeader.FrameInfo frame, int width, int height, int color) {
        for (int y = frame.iy; y < Math.min(frame.iy + frame.ih, height); y++) {
            int start = y * width + frame.ix;
            int end = Math.min(start + frame.iw, y * width + width);
            if (start < end) {
                Arrays.fill(dest, start, end, color);
            }
        }
    }

    /**
     * Copies the frame's area from the saved screen, clipped the same way as fillRect.
     */
    private static void copyRect(int[] src, int[] dest, GifHeader.FrameInfo frame, int width, int height) {
        for (int y = frame.iy; y < Math.min(frame.iy + frame.ih, height); y++) {
            int start = y * width + frame.ix;
            int end = Math.min(start + frame.iw, y * width + width);
            if (start < end) {
                System.arraycopy(src, start, dest, start, end - start);
            }
        }
    }

    /** LZW-decodes one frame's image data into mainPixels (one palette index per pixel). */
    private void decodeBitmapData(GifHeader.FrameInfo frame) {
        int npix = frame.iw * frame.ih;
        // The index buffer only grows, and is reused by later frames of the same size or smaller.
        if (mainPixels == null || mainPixels.length < npix) {
            mainPixels = new byte[npix];
        }
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
            suffix = new byte[MAX_STACK_SIZE];
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }
        int pos = frame.bufferFrameStart;
        // The first byte is the LZW minimum code size. For 8, clear is 256, end of information is
        // 257, the first free code is 258, and codes start 9 bits wide (mask 511).
        int dataSize = pos < data.length ? data[pos++] & 0xff : 0;
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Codes below clear stand for themselves: a one-byte string with no prefix.
        for (int code = 0; code < clear && code < MAX_STACK_SIZE; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        int datum = 0;
        int bits = 0;
        int count = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        int bi = 0;
        int i = 0;
        while (i < npix) {
            if (top == 0) {
                // Codes are read low bit first: whole bytes are added above the bits still held
                // until a code fits, and a new sub-block is loaded whenever the current one is
                // used up.
                if (bits < codeSize) {
                    if (count == 0) {
                        // next data sub-block
                        if (pos >= data.length) {
                            // Running out of data, or hitting a zero-length or overlong sub-block,
                            // ends decoding; the pixels not reached are set to 0 below.
                            break;
                        }
                        count = data[pos++] & 0xff;
                        if (count <= 0 || pos + count > data.length) {
                            break;
                        }
                        System.arraycopy(data, pos, block, 0, count);
                        pos += count;
                        bi = 0;
                    }
                    datum += (block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the table or the end code ends the frame; a clear code resets the
                // width and the table to their start.
                if (code > available || code == endOfInformation) {
                    break;
                } else if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                } else if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table can only be the string of the previous code plus its
                // own first byte, so that byte is pushed first and the previous code is expanded.
                if (code >= available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the prefix chain, pushing the last byte at each step; the bytes come out
                // in reverse and are popped in the right order below.
                while (code >= clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                pixelStack[top++] = (byte) first;
                // The new entry is the previous string plus the first byte of this one. Once the
                // table has 4096 entries it stops growing and the width stays at 12 bits.
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // The width grows when the next free code needs one more bit. For example,
                    // available reaching 512 with mask 511 makes codes 10 bits wide, with mask
                    // 1023.
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            // One pixel is popped per loop pass; a new code is read only once the stack is empty.
            top--;
            mainPixels[pi++] = pixelStack[top];
            i++;
        }
        // missing pixels stay at index 0
        for (i = pi; i < npix; i++) {
            mainPixels[i] = 0;
        }
    }

    /**
     * Drops the frame data and buffers; setData has to be called again before getNextFrame can
     * return a frame.
     */
    public void clear() {
        header = null;
        data = null;
        mainPixels = null;
        mainScratch = null;
        previousScratch = null;
        framePointer = -1;
    }
}
