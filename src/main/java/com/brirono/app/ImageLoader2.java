/*
 * Loads images for views and targets. A request goes from start, on the main thread, to a
 * memory-cache lookup. On a miss it goes to a Job on a three-thread pool, which reads the bytes
 * through open, decodes them and applies the request's transformations. The Job then posts back to
 * the main thread, where the result is cached and delivered or the failure reported. The viewJobs
 * map and the memory cache are read and written only in start and in that posted runnable, so both
 * stay on the main thread without locking. Remote URLs are first copied into a disk-cache
 * directory under a file named by the SHA-1 of the URL.
 */
package com.brirono.app;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The image loader of the application: fetches models (http/https URLs through a disk cache, file
 * paths, content and resource URIs, resource ids) on background threads, decodes them (PNG/JPEG
 * through BitmapFactory, GIF through {@link GifResourceDecoder}), applies the request's
 * transformations, keeps results in a small memory cache and delivers them on the main thread.
 * A newer request into the same view cancels the older one.
 */
public class ImageLoader2 {
    private static final String TAG = "ImageLoader";
    /**
     * Subdirectory of the app cache directory; fetchToDisk creates it on first use and never
     * evicts files from it.
     */
    private static final String DISK_CACHE_DIR = "image_manager_disk_cache";
    /**
     * Used for both the connect timeout and the read timeout of each download.
     */
    private static final int TIMEOUT_MS = 15000;

    final Context context;
    private final BitmapPool bitmapPool;
    /**
     * Holds decoded values keyed by ImageRequest.cacheKey, sized in bytes through sizeOfValue.
     */
    private final LruCache<String, Object> memoryCache;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each view maps to its newest pending Job. Weak keys let a discarded view drop out of the map
     * even while its job is still running.
     */
    private final WeakHashMap<ImageView, Job> viewJobs = new WeakHashMap<>();
    private final GifResourceDecoder gifDecoder;
    private final ResourceTranscoder<Bitmap, BitmapHolderDrawable> bitmapTranscoder;
    private final GifBitmapWrapperDrawableTranscoder drawableTranscoder;
    /**
     * Turns any model into a stream by delegating to open, so both decode paths fetch data the
     * same way.
     */
    private final ModelLoader<Object, InputStream> streamLoader;

    ImageLoader2(Context context) {
        this.context = context;
        // One eighth of the heap, capped at 64 MiB. For example, a 256 MiB heap gives a 32 MiB
        // cache budget and a 16 MiB pool.
        int budget = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64L * 1024 * 1024);
        this.bitmapPool = new BitmapPool(budget / 2);
        this.memoryCache = new LruCache<String, Object>(budget) {
            @Override
            protected int sizeOf(String key, Object value) {
                // Each entry counts at least 1, so values whose size comes out as 0 still use up
                // budget and can be evicted.
                return Math.max(1, sizeOfValue(value));
            }
        };
        final AtomicInteger threads = new AtomicInteger();
        // Three workers at most. Daemon threads with numbered names keep pending loads from
        // holding the process open.
        this.executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "image-loader-" + threads.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        this.gifDecoder = new GifResourceDecoder(context, bitmapPool);
        // Wraps a decoded Bitmap resource in a BitmapHolderDrawable. Size and recycle are
        // forwarded to the bitmap resource, so recycling the drawable frees the bitmap.
        this.bitmapTranscoder = new ResourceTranscoder<Bitmap, BitmapHolderDrawable>() {
            @Override
            public Resource<BitmapHolderDrawable> transcode(Resource<Bitmap> toTranscode) {
                final Resource<Bitmap> bitmap = toTranscode;
                return new DrawableWrapper<BitmapHolderDrawable>(
                        new BitmapHolderDrawable(ImageLoader2.this.context.getResources(), bitmap.get())) {
                    @Override
                    public int getSize() {
                        return bitmap.getSize();
                    }

                    @Override
                    public void recycle() {
                        bitmap.recycle();
                    }
                };
            }

            @Override
            public String getId() {
                return "BitmapHolderDrawableTranscoder";
            }
        };
        // The drawable transcoder is built on the bitmap transcoder, so decoded bitmaps and GIFs
        // both end up as drawables.
        this.drawableTranscoder = new GifBitmapWrapperDrawableTranscoder(bitmapTranscoder);
        this.streamLoader = new ModelLoader<Object, InputStream>() {
            @Override
            public InputStream loadData(Object model) throws IOException {
                return open(model);
            }
        };
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    /** A URL, file path, content/resource URI, File or resource id. */
    public <T> ImageRequestBuilder<T> load(T model) {
        return new ImageRequestBuilder<>(this, model);
    }


    // ---------------------------------------------------------------- starting and delivering

    void start(final ImageRequest request, final ImageTarget target, final ImageView view) {
        // The view map and the cache must only be used on the main thread. A call from any other
        // thread is re-posted there and this call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    start(request, target, view);
                }
            });
            return;
        }
        if (view != null) {
            // Marks the view's older job cancelled. It may still be decoding, but its posted
            // result will be dropped, so a recycled view never shows a stale image.
            Job previous = viewJobs.remove(view);
            if (previous != null) {
                previous.cancelled = true;
            }
        }
        Drawable placeholder = request.getPlaceholderDrawable();
        target.onLoadStarted(placeholder);

        // An explicit resize wins. Otherwise a view that has already been laid out supplies its
        // content size.
        int width = request.overrideWidth;
        int height = request.overrideHeight;
        if (view != null && width == ImageTarget.SIZE_ORIGINAL && height == ImageTarget.SIZE_ORIGINAL
                && view.getWidth() > 0 && view.getHeight() > 0) {
            // For example, a 300x200 view with 16 px padding on every side decodes for 268x168.
            width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            // Padding as large as the view leaves no positive area, so the decode falls back to
            // the original size.
            if (width <= 0 || height <= 0) {
                width = ImageTarget.SIZE_ORIGINAL;
                height = ImageTarget.SIZE_ORIGINAL;
            }
        }
        // The key includes the resolved size, so the same model shown at two sizes is cached
        // twice.
        String key = request.cacheKey(width, height);
        if (!request.skipMemoryCache) {
            Object cached = memoryCache.get(key);
            if (cached != null) {
                // A memory hit is delivered at once, without queuing a job or running a
                // transition.
                deliver(request, target, view != null, cached, true);
                return;
            }
        }
        // The job is registered for the view before it is queued, so a later start on the same
        // view can find and cancel it.
        Job job = new Job(request, target, view, key, width, height, placeholder);
        if (view != null) {
            viewJobs.put(view, job);
        }
        executor.execute(job);
    }

    @SuppressWarnings("unchecked")
    private void deliver(ImageRequest request, ImageTarget target, boolean forView, Object value,
                         boolean fromMemoryCache) {
        Object resource;
        // A cached Resource is unwrapped. A bare Bitmap bound for a view gets a new drawable on
        // each delivery, so the cached Bitmap is shared rather than handed over.
        if (value instanceof Resource) {
            resource = ((Resource<?>) value).get();
        } else if (value instanceof Bitmap && forView) {
            resource = new BitmapHolderDrawable(context.getResources(), (Bitmap) value);
        } else {
            resource = value;
        }
        // A listener that returns true consumes the result, and the target is not called.
        if (request.listener != null
                && request.listener.onResourceReady(resource, request.model, target, fromMemoryCache, true)) {
            return;
        }
        // A transition runs only for fresh loads into a view. Memory hits and plain targets get
        // the image at once.
        GlideAnimation animation = fromMemoryCache || !forView
                ? NoTransition.getInstance()
                : request.transitionFactory.build(false, true);
        target.onResourceReady(resource, animation);
    }

    @SuppressWarnings("unchecked")
    private void fail(ImageRequest request, ImageTarget target, Exception e, Drawable placeholder) {
        Log.w(TAG, "Load failed for " + request.model + ": " + e);
        // As in deliver, a listener returning true stops the target from showing the placeholder
        // again.
        if (request.listener != null && request.listener.onException(e, request.model, target, true)) {
            return;
        }
        target.onLoadFailed(e, placeholder);
    }

    /**
     * Runs on a pool thread. It decodes and then always posts exactly one runnable to the main
     * thread, even when cancelled, so the view map is cleaned up.
     */
    private final class Job implements Runnable {
        final ImageRequest request;
        final ImageTarget target;
        final ImageView view;
        final String key;
        final int width;
        final int height;
        final Drawable placeholder;
        /**
         * Written on the main thread and read on the worker, hence volatile.
         */
        volatile boolean cancelled;

        Job(ImageRequest request, ImageTarget target, ImageView view, String key, int width, int height,
            Drawable placeholder) {
            this.request = request;
            this.target = target;
            this.view = view;
            this.key = key;
            this.width = width;
            this.height = height;
            this.placeholder = placeholder;
        }

        @Override
        public void run() {
            Object value = null;
            Exception error = null;
            // A job cancelled while it was queued skips the fetch and decode, but still posts so
            // its map entry is cleared.
            if (!cancelled) {
                try {
                    value = decode(request, width, height);
                } catch (Exception | OutOfMemoryError e) {
                    // OutOfMemoryError is caught too and turned into an IOException, so a huge
                    // image fails the load instead of killing the worker.
                    error = e instanceof Exception ? (Exception) e : new IOException(e.toString());
                }
            }
            final Object result = value;
            final Exception failure = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removes the entry only if it still points to this job. A newer job for the
                    // same view keeps its entry.
                    if (view != null && viewJobs.get(view) == Job.this) {
                        viewJobs.remove(view);
                    }
                    if (cancelled) {
                        return;
                    }
                    if (result != null) {
                        // The result is cached only when the request allows it, and a cancelled
                        // result is never cached.
                        if (!request.skipMemoryCache) {
                            memoryCache.put(key, result);
                        }
                        deliver(request, target, view != null, result, false);
                    } else {
                        fail(request, target, failure != null ? failure : new IOException("No image"), placeholder);
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- decoding

    /**
     * Returns what the memory cache keeps: a Resource of a GifDrawable (drawables), a Bitmap or
     * a byte[].
     */
    private Object decode(ImageRequest request, int width, int height) throws IOException {
        // KIND_BITMAP and KIND_BYTES always use the plain bitmap path. Other kinds take the
        // drawable path or the resource-id branch below.
        switch (request.kind) {
            case ImageRequest.KIND_BITMAP:
                return decodeTransformedBitmap(request, width, height).get();
            case ImageRequest.KIND_BYTES: {
                Resource<Bitmap> bitmap = decodeTransformedBitmap(request, width, height);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // JPEG has no alpha channel, so transparent areas of the bitmap are flattened in
                // the bytes. The bitmap resource is recycled once the bytes are written.
                bitmap.get().compress(Bitmap.CompressFormat.JPEG, 100, out);
                bitmap.recycle();
                return out.toByteArray();
            }
            default: {
                // Resource ids skip the stream chain, because decodeResource can also render
                // non-bitmap drawables.
                if (request.model instanceof Integer && request.kind != ImageRequest.KIND_GIF) {
                    // resource ids may name any drawable, not only bitmaps
                    Resource<Bitmap> bitmap = decodeTransformedBitmap(request, width, height);
                    return drawableTranscoder.transcode(wrapperResource(new GifBitmapWrapper(bitmap, null)));
                }
                LoadProvider<Object, InputStream, GifBitmapWrapper, GifDrawable> provider =
                        drawableProvider(request);
                // The stream is closed in the finally below even when decoding throws.
                InputStream source = provider.getModelLoader().loadData(request.model);
                Resource<GifBitmapWrapper> decoded;
                try {
                    decoded = provider.getSourceDecoder().decode(source, width, height);
                } finally {
                    closeQuietly(source);
                }
                // A null decode result becomes an IOException, so Job.run reports it through fail.
                if (decoded == null) {
                    throw new IOException("Cannot decode " + request.model);
                }
                return provider.getTranscoder().transcode(decoded);
            }
        }
    }

    /** Model → stream → GifBitmapWrapper (GIF or transformed bitmap) → GifDrawable. */
    private LoadProvider<Object, InputStream, GifBitmapWrapper, GifDrawable> drawableProvider(
            final ImageRequest request) {
        // Built per request so it can see the request's kind, model and transformations.
        final ResourceDecoder<InputStream, GifBitmapWrapper> sourceDecoder =
                new ResourceDecoder<InputStream, GifBitmapWrapper>() {
                    @Override
                    public Resource<GifBitmapWrapper> decode(InputStream source, int width, int height)
                            throws IOException {
                        // The whole stream is buffered, so the header can be inspected and the
                        // same bytes handed to whichever decoder matches.
                        byte[] data = readFully(source);
                        GifBitmapWrapper wrapper;
                        // Data with a GIF header is decoded as an animation for every kind that
                        // reaches here, and transformations are not applied to it.
                        if (isGif(data)) {
                            Resource<GifDrawable2> gif = gifDecoder.decode(new ByteArrayInputStream(data), width, height);
                            if (gif == null) {
                                throw new IOException("Cannot decode GIF " + request.model);
                            }
                            wrapper = new GifBitmapWrapper(null, gif);
                        } else if (request.kind == ImageRequest.KIND_GIF) {
                            throw new IOException("Not a GIF: " + request.model);
                        } else {
                            Resource<Bitmap> bitmap = BitmapResource.obtain(
                                    decodeBitmap(request, data, width, height), bitmapPool);
                            // Bitmap data is decoded, sampled for the target size and transformed
                            // before it is wrapped.
                            wrapper = new GifBitmapWrapper(transform(request, bitmap, width, height), null);
                        }
                        return wrapperResource(wrapper);
                    }

                    @Override
                    public String getId() {
                        return "GifBitmapWrapperDecoder";
                    }
                };
        return new LoadProvider<Object, InputStream, GifBitmapWrapper, GifDrawable>() {
            @Override
            public ModelLoader<Object, InputStream> getModelLoader() {
                return streamLoader;
            }

            @Override
            public ResourceDecoder<InputStream, GifBitmapWrapper> getSourceDecoder() {
                return sourceDecoder;
            }

            @Override
            public ResourceTranscoder<GifBitmapWrapper, GifDrawable> getTranscoder() {
                return drawableTranscoder;
            }
        };
    }

    /**
     * The Resource reports the wrapper's size. On recycle it releases the resource from a() when
     * that is present, otherwise the one from b().
     */
    private static Resource<GifBitmapWrapper> wrapperResource(final GifBitmapWrapper wrapper) {
        return new Resource<GifBitmapWrapper>() {
            @Override
            public GifBitmapWrapper get() {
                return wrapper;
            }

            @Override
            public int getSize() {
                return wrapper.getSize();
            }

            @Override
            public void recycle() {
                if (wrapper.a() != null) {
                    wrapper.a().recycle();
                } else {
                    wrapper.b().recycle();
                }
            }
        };
    }

    /**
     * Resource ids are decoded directly. Every other model is read fully, closed and then sampled
     * for the target size.
     */
    private Resource<Bitmap> decodeTransformedBitmap(ImageRequest request, int width, int height)
            throws IOException {
        Bitmap bitmap;
        if (request.model instanceof Integer) {
            bitmap = decodeResource((Integer) request.model, request);
        } else {
            InputStream source = streamLoader.loadData(request.model);
            byte[] data;
            try {
                data = readFully(source);
            } finally {
                closeQuietly(source);
            }
            bitmap = decodeBitmap(request, data, width, height);
        }
        // Every bitmap result passes through the request's transformations, in the order they were
        // added.
        return transform(request, BitmapResource.obtain(bitmap, bitmapPool), width, height);
    }

    /**
     * A transformation may return its input unchanged. Only a replaced resource is recycled, so an
     * unchanged bitmap is never freed while still in use.
     */
    private Resource<Bitmap> transform(ImageRequest request, Resource<Bitmap> resource, int width, int height) {
        Resource<Bitmap> current = resource;
        for (Transformation<Bitmap> transformation : request.transformations) {
            Resource<Bitmap> transformed = transformation.transform(current, width, height);
            if (transformed != current) {
                current.recycle();
            }
            current = transformed;
        }
        return current;
    }

    /** PNG/JPEG/WebP (and a GIF's first frame) through BitmapFactory, sampled down for the size. */
    private Bitmap decodeBitmap(ImageRequest request, byte[] data, int width, int height) throws IOException {
        // The first pass reads only the dimensions, so the sample size can be chosen before any
        // pixels are allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Non-positive bounds mean BitmapFactory could not read the header. GIF data still yields
        // its first frame.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            if (isGif(data)) {
                return gifFirstFrame(data);
            }
            throw new IOException("Cannot decode image " + request.model + " (" + data.length + " bytes)");
        }
        options.inJustDecodeBounds = false;
        // Dimensions of 0 or below, such as SIZE_ORIGINAL, give a sample size of 1.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inMutable = true;
        // RGB_565 is used only for JPEG data under PREFER_RGB_565, because JPEG carries no alpha.
        // Any other data keeps ARGB_8888.
        options.inPreferredConfig = request.format == BitmapFormat.PREFER_RGB_565 && isJpeg(data)
                ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            if (isGif(data)) {
                return gifFirstFrame(data);
            }
            throw new IOException("Cannot decode image " + request.model);
        }
        return bitmap;
    }

    /**
     * Decodes the whole GIF at original size just to take its first frame. A null decode fails the
     * load.
     */
    private Bitmap gifFirstFrame(byte[] data) throws IOException {
        DrawableResource gif = gifDecoder.decode(new ByteArrayInputStream(data), ImageTarget.SIZE_ORIGINAL,
                ImageTarget.SIZE_ORIGINAL);
        if (gif == null) {
            throw new IOException("Cannot decode GIF");
        }
        return gif.get().getFirstFrame();
    }

    /** A resource id: its bitmap, or any other drawable drawn into a bitmap. */
    private Bitmap decodeResource(int resId, ImageRequest request) throws IOException {
        // The ARGB_8888 config is set only for PREFER_ARGB_8888. Under any other format,
        // BitmapFactory picks the config itself.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        if (request.format == BitmapFormat.PREFER_ARGB_8888) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        // A resource that is not a bitmap makes BitmapFactory return null or throw, and both lead
        // to the drawable fallback below.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (RuntimeException ignored) {
            // not a bitmap resource
        }
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable;
        try {
            drawable = context.getResources().getDrawable(resId, context.getTheme());
        } catch (RuntimeException e) {
            throw new IOException("No drawable resource " + resId, e);
        }
        // The bitmap inside a resource drawable is copied, so transformations and recycling never
        // touch the bitmap held by the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap shared = ((BitmapDrawable) drawable).getBitmap();
            return shared.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Drawables with no intrinsic size, which report -1, are drawn into 1x1 so createBitmap
        // gets positive sizes.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        // Detaches the canvas from the result bitmap before it is returned.
        canvas.setBitmap(null);
        return result;
    }

    /**
     * Returns the largest power of two that keeps both sampled sides at least the target size. For
     * example, 4000x3000 for 1000x700 gives 4, decoding 1000x750, because 8 would give 500 wide.
     */
    private static int sampleSize(int sourceWidth, int sourceHeight, int width, int height) {
        if (width <= 0 || height <= 0) {
            return 1;
        }
        int sample = 1;
        while (sourceWidth / (sample * 2) >= width && sourceHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Checks the "GIF" signature in the first three bytes. Shorter data is never treated as a GIF.
     */
    private static boolean isGif(byte[] data) {
        return data.length >= 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
    }

    /**
     * Checks the JPEG start-of-image marker, 0xFF 0xD8.
     */
    private static boolean isJpeg(byte[] data) {
        return data.length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8;
    }

    /**
     * Sizes are in bytes for Bitmaps and byte arrays and come from getSize for Resources. Any
     * other value counts as 1.
     */
    private static int sizeOfValue(Object value) {
        if (value instanceof Resource) {
            return ((Resource<?>) value).getSize();
        } else if (value instanceof Bitmap) {
            return ((Bitmap) value).getAllocationByteCount();
        } else if (value instanceof byte[]) {
            return ((byte[]) value).length;
        }
        return 1;
    }

    // ---------------------------------------------------------------- fetching

    /** Opens the data behind a model. Remote URLs are read through the disk cache. */
    private InputStream open(Object model) throws IOException {
        // A null model fails with an IOException instead of a NullPointerException, so it reaches
        // fail like any other error.
        if (model == null) {
            throw new IOException("Model is null");
        }
        if (model instanceof Integer) {
            return context.getResources().openRawResource((Integer) model);
        }
        if (model instanceof File) {
            return new FileInputStream((File) model);
        }
        // Any other model goes by its string form. The scheme is checked in order, and plain text
        // with no known scheme falls through to a file path.
        String text = model.toString();
        if (text.isEmpty()) {
            throw new IOException("Model is empty");
        }
        // Remote data is first stored on disk, then read from that file, so later loads can skip
        // the network.
        if (text.startsWith("http://") || text.startsWith("https://")) {
            return new FileInputStream(fetchToDisk(text));
        }
        if (text.startsWith("file://")) {
            return new FileInputStream(Uri.parse(text).getPath());
        }
        // content: and android.resource: URIs go through the ContentResolver. A null stream from
        // it becomes an IOException.
        if (text.startsWith(ContentResolver.SCHEME_CONTENT + ":")
                || text.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + ":")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(text));
            if (in == null) {
                throw new IOException("Cannot open " + text);
            }
            return in;
        }
        return new FileInputStream(text);
    }

    /**
     * Downloads a URL once into the disk cache and returns the cached file, which the caller
     * opens.
     */
    private File fetchToDisk(String url) throws IOException {
        File dir = new File(context.getCacheDir(), DISK_CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, sha1(url));
        // An existing non-empty file counts as a hit and is never revalidated. An empty file from
        // an earlier attempt is downloaded again.
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        // The cache file is named from the URL as given, while the connection uses the address
        // HttpClient.resolveUrl returns.
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpClient.resolveUrl(url)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            // Any status outside 200–299 fails, and no file is written.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // Each thread writes to its own temporary file, so two workers fetching the same URL
            // at once do not mix their bytes.
            File tmp = new File(dir, file.getName() + ".tmp" + Thread.currentThread().getId());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                copy(in, out);
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
            // If the rename fails but another worker has already stored the file, that copy is
            // used. Otherwise the load fails.
            if (!tmp.renameTo(file)) {
                tmp.delete();
                if (!file.isFile()) {
                    throw new IOException("Cannot store " + url);
                }
            }
            return file;
        } finally {
            // The connection is released on every path, including failures.
            connection.disconnect();
        }
    }

    /**
     * Hex-encodes the SHA-1 of the UTF-8 text, 40 characters for a file name.
     */
    private static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If hashing throws, the name falls back to the hex of String.hashCode, so different
            // URLs can then share a file.
            return Integer.toHexString(text.hashCode());
        }
    }

    /**
     * Reads until end of stream. The caller still owns and closes the stream.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(16 * 1024);
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Copies in 16 KiB chunks until read returns -1. Neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * A failed close is ignored, so it cannot hide the result or the exception of the code that
     * used the stream.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
