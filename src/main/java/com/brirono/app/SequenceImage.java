/*
 * Reads an animation-list XML from a drawable or raw resource, records each item's drawable id and
 * duration, and serves the frames one at a time as decoded bitmaps. The constructor picks a parser
 * by resource type; both parsers end in setFrameData, and only then does prepareOptions set up the
 * decode options that every later decode shares. getItem decodes the requested frame and, through
 * tryReuseBitmap, tries to decode into the bitmap it returned last time, so a frame handed out
 * earlier can be overwritten by the next call. Width and height are found lazily, either from the
 * first frame's bounds or from the first decoded bitmap.
 */
package com.brirono.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Frame sequence read from an animation-list in a drawable or raw resource.
 */
public class SequenceImage implements ItemProvider {
    /**
     * The tag comes from AnimatedDrawable's simple name, so these log lines carry that tag rather
     * than this class's name.
     */
    private static final String TAG = AnimatedDrawable.class.getSimpleName();

    /**
     * One options object is used by every decode in getItem; tryReuseBitmap rewrites its inBitmap
     * and inMutable before each decode, and BitmapFactory writes the decoded size back into its
     * outWidth and outHeight.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * The bitmap getItem returned last, offered as the decode target for the next frame.
     */
    private Bitmap reusableBitmap;
    /**
     * getItem and loadDimensions read the frame sources in the order bitmaps, paths, resource ids,
     * bytes, and use the first array that is non-null.
     */
    private Bitmap[] frameBitmaps;
    private String[] framePaths;
    private int[] frameResIds;
    private byte[][] frameBytes;
    private int[] frameDurations;
    /**
     * Sum of all frame durations, built up in setFrameData.
     */
    private int totalDuration;
    /**
     * 1 when the animation-list has oneshot set to true, otherwise 0.
     */
    private int oneShot = 0;
    /**
     * -1 means the size is not known yet; loadDimensions or the first decode in getItem fills it
     * in.
     */
    private int width = -1, height = -1, frameCount;
    private Resources resources;
    private String description;

    public SequenceImage(@NonNull Context ctx
            , @RawRes @DrawableRes int resId
            , @Nullable BitmapFactory.Options options) {
        resources = ctx.getResources();

        // drawable & raw
        String resType = resources.getResourceTypeName(resId);
        // Only drawable and raw resources are accepted; any other type fails before any state is
        // set.
        if ("drawable".equals(resType)) parseDrawableAnimationList(ctx, resId, resType);
        else if ("raw".equals(resType)) parseRawAnimationList(ctx, resId);
        else
            throw new IllegalArgumentException("SequenceImage only supports drawable & raw res");

        // Runs after parsing, so a parse failure throws before any options are allocated.
        prepareOptions(options);

        this.description = "SequenceImage#res/" + resType + "@" + resId;
    }

    /**
     * Caller options are used as given rather than copied, so tryReuseBitmap later changes that
     * same object. Without options, ARGB_8888 is requested, and a 16 KB scratch buffer is added
     * whenever none is set.
     */
    private void prepareOptions(@Nullable BitmapFactory.Options options) {
        this.decodeOptions = options;
        if (this.decodeOptions == null) {
            this.decodeOptions = new BitmapFactory.Options();
            // ARGB_8888 keeps all four channels, at four bytes per pixel.
            this.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        if (this.decodeOptions.inTempStorage == null) {
            this.decodeOptions.inTempStorage = new byte[1024 * 16];
        }
    }

    /**
     * Parses plain-text XML. Each item's drawable name is resolved with getIdentifier in the app's
     * own package; a name that does not resolve gives id 0, which getItem later rejects. A missing
     * duration makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private void parseRawAnimationList(Context ctx, int resId) {
        Resources res = ctx.getResources();
        List<Integer> resIds = null;
        List<Integer> durations = null;

        InputStream inputStream = null;
        try {
            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            xmlFactory.setNamespaceAware(true);
            XmlPullParser xpp = xmlFactory.newPullParser();
            inputStream = res.openRawResource(resId);
            xpp.setInput(inputStream, "UTF-8");

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The lists are created on the start event, so they exist before any item
                        // tag is reached.
                        resIds = new ArrayList<>();
                        durations = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String elementName = xpp.getName();
                        if ("animation-list".equalsIgnoreCase(elementName)) {
                            String oneshot = xpp.getAttributeValue(null, "oneshot");
                            // parseBoolean is true only for "true" in any case; a missing or other
                            // value leaves oneShot at 0.
                            if (Boolean.parseBoolean(oneshot)) this.oneShot = 1;
                        } else if ("item".equalsIgnoreCase(elementName)) {
                            String drawableName = xpp.getAttributeValue(null, "drawable");
                            int id = res.getIdentifier(drawableName, "drawable", ctx.getPackageName());
                            // Ids and durations are appended in pairs, so index i in both lists
                            // refers to the same item.
                            resIds.add(id);
                            String duration = xpp.getAttributeValue(null, "duration");
                            durations.add(Integer.parseInt(duration));
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }

            setFrameData(resIds, durations);
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("SequenceImage failed to parse raw res", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("SequenceImage failed to read raw res", e);
        } finally {
            // Closed in finally so the raw stream is released even when parsing throws.
            if (null != inputStream) try {
                inputStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Reads the compiled binary form of the drawable XML. It first tries a parser built by
     * createXmlParser and falls back to Resources.getXml. Attributes are scanned by index and
     * matched on their name.
     */
    private void parseDrawableAnimationList(Context ctx, int resId, String resType) {
        Resources res = ctx.getResources();
        List<Integer> resIds = null;
        List<Integer> durations = null;
        try {
            String resName = res.getResourceName(resId);
            XmlPullParser xpp = createXmlParser(resType, resName);
            // Fallback when the packaged file cannot be found or XmlBlock cannot be used.
            if (xpp == null) xpp = res.getXml(resId);

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        resIds = new ArrayList<>();
                        durations = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String elementName = xpp.getName();
                        if ("animation-list".equalsIgnoreCase(elementName)) {
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                String name = xpp.getAttributeName(i);
                                if ("oneshot".equals(name)) {
                                    String oneshot = xpp.getAttributeValue(i);
                                    if (Boolean.parseBoolean(oneshot)) this.oneShot = 1;
                                }
                            }
                        } else if ("item".equalsIgnoreCase(elementName)) {
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                String name = xpp.getAttributeName(i);
                                if ("drawable".equals(name)) {
                                    // compiled value has the form "@<id>"
                                    String value = xpp.getAttributeValue(i);
                                    // Strips the leading '@' and parses the rest as a decimal id,
                                    // e.g. "@2130837504" gives 2130837504.
                                    int id = Integer.parseInt(value.substring(1));
                                    resIds.add(id);
                                } else if ("duration".equals(name)) {
                                    String duration = xpp.getAttributeValue(i);
                                    durations.add(Integer.parseInt(duration));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }

            setFrameData(resIds, durations);
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("SequenceImage failed to parse drawable res", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("SequenceImage failed to read drawable res", e);
        }
    }

    /*
     * Builds a parser over the packaged binary XML through the hidden XmlBlock class.
     * Returns null if the file is not found or XmlBlock cannot be used.
     */
    private static XmlPullParser createXmlParser(String resType, String xmlFileName) {
        // The lookup path joins "res/", the type and the given name, and is resolved through this
        // class's class loader; a missing entry returns null at once.
        String xmlFilePath = "res/" + resType + "/" + xmlFileName;
        ClassLoader classLoader = SequenceImage.class.getClassLoader();
        InputStream is = classLoader.getResourceAsStream(xmlFilePath);
        if (is == null) return null;

        try {
            // Reads the whole entry into memory and closes the stream before handing the bytes to
            // XmlBlock.
            byte[] layoutXmlBytes = readStreamBytes(is, true);

            // Builds an XmlBlock from the raw bytes by reflection, then calls its newParser. Any
            // failure is logged and turned into null so the caller can fall back.
            Class<?> clsXmlBlock = Class.forName("android.content.res.XmlBlock");
            Constructor<?> declaredConstructor = clsXmlBlock.getDeclaredConstructor(byte[].class);
            declaredConstructor.setAccessible(true);
            Object xmlBlock = declaredConstructor.newInstance(new Object[]{layoutXmlBytes});

            Method declaredMethod = clsXmlBlock.getDeclaredMethod("newParser");
            declaredMethod.setAccessible(true);
            return (XmlPullParser) declaredMethod.invoke(xmlBlock);
        } catch (Exception e) {
            Log.w(TAG, "SequenceImage create XmlBlock failed: " + e);
            return null;
        }
    }

    private static byte[] readStreamBytes(InputStream is, boolean needClose) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Passing true matters: closing the buffered wrapper flushes its last bytes into baos
        // before toByteArray runs.
        copyStream(is, baos, needClose);
        return baos.toByteArray();
    }

    /**
     * Copies in 8 KB chunks through buffered wrappers and returns the number of bytes copied.
     * Closing the output wrapper is what flushes its buffered tail into the target stream.
     */
    private static int copyStream(InputStream is, OutputStream os, boolean needClose) throws IOException {
        if (!(is instanceof BufferedInputStream)) {
            is = new BufferedInputStream(is);
        }
        if (!(os instanceof BufferedOutputStream)) {
            os = new BufferedOutputStream(os);
        }
        int totalSize = 0;
        byte[] buffer = new byte[8 * 1024];
        int bufferRead;
        while ((bufferRead = is.read(buffer)) != -1) {
            os.write(buffer, 0, bufferRead);
            totalSize += bufferRead;
        }
        if (needClose) {
            try {
                is.close();
                os.close();
            } catch (Exception e) {
            }
        }
        return totalSize;
    }

    /**
     * Turns the parsed lists into arrays and adds every duration to totalDuration. For example,
     * durations 100, 100 and 50 give frameCount 3 and add 250 to totalDuration. Durations are read
     * at the same indexes as the ids.
     */
    private void setFrameData(List<Integer> resIds, List<Integer> durations) {
        int count = resIds.size();
        this.frameResIds = new int[count];
        for (int i = 0; i < count; i++) {
            this.frameResIds[i] = resIds.get(i);
        }
        this.frameDurations = new int[count];
        for (int i = 0; i < count; i++) {
            this.frameDurations[i] = (durations.get(i));
            this.totalDuration += this.frameDurations[i];
        }
        this.frameCount = count;
    }

    @Override
    public String getName() {
        return description;
    }

    @Override
    public int getWidth() {
        loadDimensions();
        return width;
    }

    @Override
    public int getHeight() {
        loadDimensions();
        return height;
    }

    /**
     * Returns the cached size once both values are known. Otherwise it takes the size from frame
     * 0, decoding only its bounds, with no pixel memory allocated. With zero frames the [0] access
     * throws ArrayIndexOutOfBoundsException.
     */
    private void loadDimensions() {
        if (width != -1 && height != -1) return;

        if (null != frameBitmaps) {
            Bitmap bm = frameBitmaps[0];
            width = bm.getWidth();
            height = bm.getHeight();
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (null != framePaths) {
                BitmapFactory.decodeFile(framePaths[0], options);
            } else if (null != frameResIds) {
                decodeScaledBounds(resources, frameResIds[0], options);
            } else {
                byte[] bytes = frameBytes[0];
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            }

            // A failed bounds decode sets outWidth and outHeight to -1, which leaves the size
            // unknown, so the lookup runs again on the next call.
            width = options.outWidth;
            height = options.outHeight;
        }
    }

    /**
     * Finds the bitmap's size as it would be shown on this display. The resource's own density is
     * read through openRawResource(id, value); if that fails, the display density is kept and no
     * scaling is done. For example, a 101 px wide image at 320 dpi shown on a 480 dpi display
     * scales by 1.5 to 151.5, which rounds to 152.
     */
    private void decodeScaledBounds(Resources res, int id, BitmapFactory.Options opts) {
        int currentDensity = res.getDisplayMetrics().densityDpi;
        int targetDensity = currentDensity;

        InputStream ins = null;
        try {
            TypedValue value = new TypedValue();
            ins = res.openRawResource(id, value);
            targetDensity = value.density;
        } catch (Exception ignore) {
        } finally {
            if (null != ins) try {
                ins.close();
            } catch (Exception ignore) {
            }
        }

        BitmapFactory.decodeResource(res, id, opts);

        if (currentDensity != targetDensity) {
            // scale the bounds from the resource density to the display density
            float scale = (float) currentDensity / targetDensity;
            double scaledW = opts.outWidth * scale;
            opts.outWidth = (int) (scaledW + 0.5);
            double scaledH = opts.outHeight * scale;
            opts.outHeight = (int) (scaledH + 0.5);
        }
    }

    @Override
    public int getOneShot() {
        return oneShot;
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * NOTICE: This will reuse bitmap!
     */
    @Override
    public Frame getItem(int index) {
        // An index past the end is logged and clamped to the last frame; with frameCount 10, index
        // 12 becomes 9. A negative index is not clamped.
        if (index >= frameCount) {
            Log.e(TAG, "SequenceImage getFrame out of bounds: " + index + ", max: " + frameCount);
            index = frameCount - 1;
        }

        Bitmap bitmap;

        if (null != frameBitmaps) {                             // bitmaps
            if (null == frameBitmaps[index]) throw new IllegalArgumentException("Invalid bitmap: null");
            else if (frameBitmaps[index].isRecycled()) throw new IllegalArgumentException("Invalid bitmap: recycled");
            else bitmap = frameBitmaps[index];
        } else if (null != framePaths) {                        // file paths
            if (TextUtils.isEmpty(framePaths[index])) throw new IllegalArgumentException("Invalid file path: " + framePaths[index]);

            // The reuse check compares against the outWidth and outHeight left by the previous
            // decode with these options, so no reuse happens until one decode has filled them in.
            tryReuseBitmap(reusableBitmap, decodeOptions);
            try {
                bitmap = BitmapFactory.decodeFile(framePaths[index], decodeOptions);
                // A null result is sent down the same path as a failed reuse, so the decode is
                // tried once more without a target bitmap.
                if (null == bitmap) throw new IllegalArgumentException("Problem decoding into existing bitmap");
            } catch (IllegalArgumentException e) {
                // BitmapFactory throws IllegalArgumentException when it cannot decode into
                // inBitmap; the retry clears the target and allocates a new bitmap.
                decodeOptions.inBitmap = null;
                bitmap = BitmapFactory.decodeFile(framePaths[index], decodeOptions);
            }

            // Kept so the next frame can be decoded into the same memory, which overwrites the
            // bitmap the caller just received.
            reusableBitmap = bitmap;
        } else if (null != frameResIds) {                       // res ids
            // Rejects id 0, which is what an unresolved drawable name from the raw parser becomes.
            if (frameResIds[index] <= 0) throw new IllegalArgumentException("Invalid res id: " + frameResIds[index]);

            tryReuseBitmap(reusableBitmap, decodeOptions);
            try {
                bitmap = BitmapFactory.decodeResource(resources, frameResIds[index], decodeOptions);
            } catch (IllegalArgumentException e) {
                decodeOptions.inBitmap = null;
                bitmap = BitmapFactory.decodeResource(resources, frameResIds[index], decodeOptions);
            }

            reusableBitmap = bitmap;
        } else {                                                // bytes
            byte[] bytes = frameBytes[index];
            if (null == bytes || bytes.length == 0) throw new IllegalArgumentException("Invalid bytes[" + index + "][0]");

            tryReuseBitmap(reusableBitmap, decodeOptions);
            try {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
            } catch (IllegalArgumentException e) {
                decodeOptions.inBitmap = null;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
            }

            reusableBitmap = bitmap;
        }

        // The first decoded frame fixes the size if it is still unknown. Later frames that differ
        // from it by more than 1 px are only logged: against a stored 100 x 100, a 101 x 100 frame
        // passes quietly, while a 103 x 100 frame is logged.
        if (null == bitmap) {
            Log.e(TAG, "SequenceImage getFrame(" + index + "): null");
        } else if (width == -1 || height == -1) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            Log.e(TAG, "SequenceImage getFrame(" + index + "): " + width + " x " + height);
        } else if (Math.abs(width - bitmap.getWidth()) > 1 || Math.abs(height - bitmap.getHeight()) > 1) {
            Log.e(TAG, "SequenceImage#2: " + bitmap.getWidth() + " x " + bitmap.getHeight() + " vs " + width + " x " + height);
        }

        // The frame reports the stored width and height, not the decoded bitmap's own size.
        return new SequenceFrame(index, width, height, frameDurations[index], bitmap, null);
    }

    @Override
    public void refresh() {
    }

    /**
     * Always clears inBitmap and sets inMutable, so every decoded bitmap can itself be reused
     * later. A target is set only when the candidate is mutable, the last decoded size is known,
     * and the candidate is large enough. Below Honeycomb the options are left alone.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void tryReuseBitmap(Bitmap inBitmap, BitmapFactory.Options targetOptions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        if (targetOptions == null) {
            return;
        }

        // BitmapFactory.Options mutable first.
        targetOptions.inBitmap = null;
        targetOptions.inMutable = true;
        // A sample size of at least 1 keeps the divisions in the size check from dividing by zero.
        if (targetOptions.inSampleSize <= 0) {
            targetOptions.inSampleSize = 1;
        }

        if (inBitmap == null) {
            return;
        }

        if (!inBitmap.isMutable()) return;
        if (targetOptions.outWidth <= 0 || targetOptions.outHeight <= 0) return;

        // From API 19 the reused bitmap only needs enough allocated bytes;
        // before that its size must match exactly with a sample size of 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19
            // For example, a 200 x 100 source at sample size 2 in ARGB_8888 needs 100 * 50 * 4 =
            // 20000 bytes; the candidate is reused only if its allocation holds at least that
            // many. Configs not listed here are counted at 1 byte per pixel.
            int scaledWidth = targetOptions.outWidth / targetOptions.inSampleSize;
            int scaledHeight = targetOptions.outHeight / targetOptions.inSampleSize;

            Bitmap.Config config = inBitmap.getConfig();
            int pixLen = 1;
            if (config == Bitmap.Config.ARGB_8888) {
                pixLen = 4;
            } else if (config == Bitmap.Config.RGB_565) {
                pixLen = 2;
            } else if (config == Bitmap.Config.ARGB_4444) {
                pixLen = 2;
            } else if (config == Bitmap.Config.ALPHA_8) {
                pixLen = 1;
            }
            int byteCount = scaledWidth * scaledHeight * pixLen;

            long allocationByteCount = inBitmap.getAllocationByteCount();
            if (byteCount > allocationByteCount) return;
        } else if (inBitmap.getWidth() != targetOptions.outWidth || inBitmap.getHeight() != targetOptions.outHeight || targetOptions.inSampleSize != 1) {
            return;
        }
        targetOptions.inBitmap = inBitmap;
    }
}
