/*
 * Turns a GIF byte stream into a drawable resource. decode reads the whole stream into memory,
 * borrows a header parser and a frame decoder from synchronized pools, and hands both back cleared
 * in a finally block. The header must report frames and status 0, and the first frame must decode,
 * otherwise null is returned. On success the bytes, header and first frame go to a GifDrawable2
 * that shares this decoder's bitmap provider and pool.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * Decodes an {@link InputStream} holding GIF data into a {@link GifDrawable2} wrapped in a
 * {@link DrawableResource}.
 */
public class GifResourceDecoder implements ResourceDecoder<InputStream, GifDrawable2> {

  /**
   * Static, so every decoder built with the public constructor reuses the same parsers and frame
   * decoders; the package constructor can pass separate pools.
   */
  private static final ParserPool PARSER_POOL = new ParserPool();
  private static final DecoderPool DECODER_POOL = new DecoderPool();
  private final Context context;
  private final BitmapPool bitmapPool;
  private final DecoderPool decoderPool;
  private final GifBitmapProvider bitmapProvider;
  private final ParserPool parserPool;

  public GifResourceDecoder(Context context, BitmapPool bitmapPool) {
    this(context, bitmapPool, PARSER_POOL, DECODER_POOL);
  }

  GifResourceDecoder(
      Context context,
      BitmapPool bitmapPool,
      ParserPool parserPool,
      DecoderPool decoderPool) {
    this.context = context;
    this.bitmapPool = bitmapPool;
    this.decoderPool = decoderPool;
    this.bitmapProvider = new GifBitmapProvider(bitmapPool);
    this.parserPool = parserPool;
  }

  @Override
  public DrawableResource decode(InputStream source, int width, int height) {
    byte[] data = readStream(source);
    GifHeaderParser parser = parserPool.obtain(data);
    GifDecoder decoder = decoderPool.obtain(bitmapProvider);
    // Both pooled objects are released even when createGifDrawable returns null or throws.
    try {
      return createGifDrawable(data, width, height, parser, decoder);
    } finally {
      parserPool.release(parser);
      decoderPool.release(decoder);
    }
  }

  private DrawableResource createGifDrawable(
      byte[] data,
      int width,
      int height,
      GifHeaderParser parser,
      GifDecoder decoder) {
    final GifHeader header = parser.getHeader();
    // Only a header with frames and an OK status (0) is decoded.
    if (header.getFrameCount() <= 0 || header.getStatus() != 0) {
      return null;
    }
    final Bitmap firstFrame = decodeFirstFrame(decoder, header, data);

    if (firstFrame == null) {
      return null;
    }

    final Transformation<Bitmap> unitTransformation = UnitTransformation.get();

    GifDrawable2 gifDrawable =
        new GifDrawable2(context, bitmapProvider, bitmapPool, unitTransformation, width, height,
            header, data, firstFrame);
    return new DrawableResource(gifDrawable);
  }

  private Bitmap decodeFirstFrame(GifDecoder decoder, GifHeader header, byte[] data) {
    // Loads the header and bytes, advances once and renders that frame. A null frame makes
    // createGifDrawable return null.
    decoder.setData(header, data);
    decoder.advance();
    return decoder.getNextFrame();
  }

  @Override
  public String getId() {
    return "";
  }

  private static byte[] readStream(InputStream is) {
    // Starts at 16 KiB and appends each chunk of up to 16 KiB until read returns -1.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16 * 1024);
    try {
      byte[] buffer = new byte[16 * 1024];
      int n;
      while (-1 != (n = is.read(buffer))) {
        byteArrayOutputStream.write(buffer, 0, n);
      }
      byteArrayOutputStream.flush();
    } catch (IOException e) {
      // A read error is logged, and the bytes gathered so far are still returned for parsing.
      Log.w("GifResourceDecoder", "Error reading data from stream", e);
    }

    return byteArrayOutputStream.toByteArray();
  }

  static class ParserPool {
    private final Queue<GifHeaderParser> parsers = QueueFactory.createQueue(0);

    /**
     * Reuses a queued parser when one exists, otherwise builds one, and loads data into it either
     * way.
     */
    public synchronized GifHeaderParser obtain(byte[] data) {
      GifHeaderParser result = parsers.poll();
      if (result == null) {
        result = new GifHeaderParser();
      }

      result.setData(data);
      return result;
    }

    /**
     * Clears the parser and returns it to the pool.
     */
    public synchronized void release(GifHeaderParser parser) {
      parser.clear();
      parsers.offer(parser);
    }
  }

  static class DecoderPool {
    private final Queue<GifDecoder> decoders = QueueFactory.createQueue(0);

    /**
     * A reused decoder keeps the provider it was built with. The argument is used only when the
     * queue is empty and a new decoder is made.
     */
    public synchronized GifDecoder obtain(GifDecoder.BitmapProvider bitmapProvider) {
      GifDecoder result = decoders.poll();
      if (result == null) {
        result = new GifDecoder(bitmapProvider);
      }

      return result;
    }

    public synchronized void release(GifDecoder decoder) {
      decoder.clear();
      decoders.offer(decoder);
    }
  }
}
