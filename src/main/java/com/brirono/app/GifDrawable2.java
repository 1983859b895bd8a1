/*
 * Plays an animated GIF as a Drawable and shows the first frame until frames start to advance. The
 * drawable posts itself as a Runnable on a main-thread Handler, and each run decodes one frame,
 * swaps it in and posts the next. startRequested records what the caller wants and running records
 * whether posts are queued, so hiding pauses playback and showing it again resumes. The load
 * result sits in a GifState that newDrawable shares, while each drawable makes its own decoder the
 * first time it runs.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * An animated GIF. It shows the first frame until started; while running it decodes the next
 * frame on the main thread after each frame's delay and loops forever. Hiding it pauses it.
 */
public class GifDrawable2 extends GifDrawable implements Runnable {
    private final GifState state;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Because the handler uses the main looper, run(), and with it every frame decode and swap,
     * happens on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created only on the first startRunning; it stays null for a GIF that never played, which is
     * why release() checks it.
     */
    private GifDecoder decoder;
    /** The frame decoded by this drawable's own decoder; null while the first frame shows. */
    private Bitmap currentFrame;
    /**
     * True once the decoder exists and has composed frame 0; priming happens at most once per
     * drawable.
     */
    private boolean primed;
    /**
     * Set by start() and cleared by stop(); it survives hiding, so setVisible(true) can resume
     * playback.
     */
    private boolean startRequested;
    private boolean running;
    /**
     * Once set it is never cleared: run() and draw() do nothing and startRunning refuses to start.
     */
    private boolean released;

    public GifDrawable2(Context context, GifDecoder.BitmapProvider bitmapProvider, BitmapPool bitmapPool,
                        Transformation<Bitmap> frameTransformation, int targetFrameWidth, int targetFrameHeight,
                        GifHeader header, byte[] data, Bitmap firstFrame) {
        this(new GifState(context, bitmapProvider, bitmapPool, frameTransformation, targetFrameWidth,
                targetFrameHeight, header, data, firstFrame));
    }

    private GifDrawable2(GifState state) {
        // The first frame is required because draw, getCurrentFrame and the intrinsic size all
        // read it.
        if (state.firstFrame == null) {
            throw new NullPointerException("The first frame of the GIF must not be null");
        }
        this.state = state;
    }

    public byte[] getData() {
        return state.data;
    }

    public int getFrameCount() {
        return state.header.getFrameCount();
    }

    public Bitmap getFirstFrame() {
        return state.firstFrame;
    }

    /** The frame currently shown. */
    public Bitmap getCurrentFrame() {
        return currentFrame != null ? currentFrame : state.firstFrame;
    }

    @Override
    public void start() {
        startRequested = true;
        // A start() while hidden only records the request, and the later setVisible(true) starts
        // playback.
        if (isVisible()) {
            startRunning();
        }
    }

    @Override
    public void stop() {
        startRequested = false;
        stopRunning();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The restart flag is only passed to super; hiding stops the posts but keeps
        // startRequested.
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            stopRunning();
        } else if (startRequested) {
            startRunning();
        }
        return changed;
    }

    private void startRunning() {
        // A GIF of zero or one frame never runs, so isRunning stays false for it.
        if (running || released || getFrameCount() <= 1) {
            return;
        }
        if (!primed) {
            // this drawable's decoder composes every frame on top of the previous ones, so it
            // starts by decoding frame 0 itself (the shown first frame stays the shared one)
            decoder = new GifDecoder(state.bitmapProvider);
            decoder.setData(state.header, state.data);
            // Frame 0 is decoded so the decoder's composed canvas is ready for frame 1, then its
            // bitmap goes back to the provider because the shared first frame is what shows.
            decoder.advance();
            Bitmap frame0 = decoder.getNextFrame();
            if (frame0 != null) {
                state.bitmapProvider.release(frame0);
            }
            primed = true;
        }
        running = true;
        // The first wait is frame 0's delay; clamping to 0 stops a negative delay from reaching
        // postDelayed.
        handler.postDelayed(this, Math.max(decoder.getNextDelay(), 0));
    }

    private void stopRunning() {
        running = false;
        // Removing the pending post means no further frame runs after a stop or a hide.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running || released) {
            return;
        }
        decoder.advance();
        Bitmap next = decoder.getNextFrame();
        if (next != null) {
            // The new frame is installed before the old one is released, so draw() never picks up
            // a bitmap that was handed back; the shared first frame is never released here.
            Bitmap old = currentFrame;
            currentFrame = next;
            if (old != null) {
                state.bitmapProvider.release(old);
            }
            invalidateSelf();
        }
        // The next post is made even when no frame came back, so a failed decode leaves the old
        // frame showing without stopping playback.
        handler.postDelayed(this, Math.max(decoder.getNextDelay(), 0));
    }

    /** Stops for good and gives the frames back. The shared first frame is kept. */
    public void release() {
        // Set before stop() so that a run() already taken from the queue returns at its guard.
        released = true;
        stop();
        if (currentFrame != null) {
            state.bitmapProvider.release(currentFrame);
            currentFrame = null;
        }
        if (decoder != null) {
            decoder.clear();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (released) {
            return;
        }
        Bitmap frame = getCurrentFrame();
        // A recycled bitmap is skipped rather than drawn.
        if (!frame.isRecycled()) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size comes from the first frame and does not follow the target size or
        // later frames.
        return state.firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public ConstantState getConstantState() {
        // A drawable made from this state shares its frames and data but is not running and gets
        // its own decoder.
        return state;
    }

    static class GifState extends ConstantState {
        final Context context;
        final GifDecoder.BitmapProvider bitmapProvider;
        final BitmapPool bitmapPool;
        final Transformation<Bitmap> frameTransformation;
        final int targetWidth;
        final int targetHeight;
        final GifHeader header;
        final byte[] data;
        final Bitmap firstFrame;

        GifState(Context context, GifDecoder.BitmapProvider bitmapProvider, BitmapPool bitmapPool,
                 Transformation<Bitmap> frameTransformation, int targetWidth, int targetHeight,
                 GifHeader header, byte[] data, Bitmap firstFrame) {
            if (header == null) {
                throw new NullPointerException("GifHeader must not be null");
            }
            this.context = context;
            this.bitmapProvider = bitmapProvider;
            this.bitmapPool = bitmapPool;
            this.frameTransformation = frameTransformation;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.header = header;
            this.data = data;
            this.firstFrame = firstFrame;
        }

        @Override
        public Drawable newDrawable() {
            return new GifDrawable2(this);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
