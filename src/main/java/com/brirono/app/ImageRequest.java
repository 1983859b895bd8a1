package com.brirono.app;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One image load: the model (URL, file path or resource id), what to deliver (a drawable, a
 * bitmap, an animated GIF or encoded bytes) and how (transformations, size, placeholder, format,
 * caching, animation). into() starts it; the result reaches the view or target on the main thread.
 */
public class ImageRequest {
    static final int KIND_DRAWABLE = 0;
    static final int KIND_BITMAP = 1;
    static final int KIND_GIF = 2;
    static final int KIND_BYTES = 3;

    private static final int FADE_DURATION = 300;

    final ImageLoader2 loader;
    final Object model;
    int kind = KIND_DRAWABLE;
    final List<Transformation<Bitmap>> transformations = new ArrayList<>();
    int placeholderId;
    BitmapFormat format = BitmapFormat.PREFER_RGB_565;
    boolean skipMemoryCache;
    int overrideWidth = ImageTarget.SIZE_ORIGINAL;
    int overrideHeight = ImageTarget.SIZE_ORIGINAL;
    TransitionFactory<?> transitionFactory = NoTransition.getFactory();
    ImageLoadListener listener;

    ImageRequest(ImageLoader2 loader, Object model) {
        this.loader = loader;
        this.model = model;
    }

    /** Delivers a Bitmap (the first frame for a GIF). */
    public ImageRequest asBitmap() {
        kind = KIND_BITMAP;
        return this;
    }

    /** Delivers an animated {@link GifDrawable2}; data that is not a GIF fails. */
    public ImageRequest asGif() {
        kind = KIND_GIF;
        return this;
    }

    /** Delivers the transformed image as JPEG bytes (quality 100). */
    public ImageRequest toBytes() {
        kind = KIND_BYTES;
        return this;
    }

    /** Scales and crops so the image fills the target size. */
    public ImageRequest centerCrop() {
        return transform(new FitTransformation(loader.getBitmapPool(), FitTransformation.CENTER_CROP));
    }

    /** Scales so the whole image fits the target size. */
    public ImageRequest fitCenter() {
        return transform(new FitTransformation(loader.getBitmapPool(), FitTransformation.FIT_CENTER));
    }

    /** Crops the image to a circle; outside it is transparent. */
    public ImageRequest circleCrop() {
        return transform(new FitTransformation(loader.getBitmapPool(), FitTransformation.CIRCLE_CROP));
    }

    /** Applies these transformations, in order, after any given before. */
    public ImageRequest transformations(BitmapTransformation[] bitmapTransformations) {
        if (bitmapTransformations != null) {
            for (BitmapTransformation transformation : bitmapTransformations) {
                transform(transformation);
            }
        }
        return this;
    }

    private ImageRequest transform(Transformation<Bitmap> transformation) {
        transformations.add(transformation);
        return this;
    }

    /** Decodes and transforms for this size in pixels instead of the target's size. */
    public ImageRequest resize(int width, int height) {
        if (!QueueFactory.isValidSize(width, height)) {
            throw new IllegalArgumentException("Width and height must be positive or SIZE_ORIGINAL");
        }
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /** Shown while loading and when the load fails. */
    public ImageRequest placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    /** Neither reads nor fills the memory cache (the disk cache is still used). */
    public ImageRequest skipMemoryCache() {
        skipMemoryCache = true;
        return this;
    }

    public ImageRequest setFormat(BitmapFormat bitmapFormat) {
        if (bitmapFormat != null) {
            format = bitmapFormat;
        }
        return this;
    }

    /** Fades the image in over what the view showed before (not for memory-cache hits). */
    public ImageRequest fadeIn() {
        transitionFactory = new FadeFactory();
        return this;
    }

    /** Shows the image at once, without a transition. */
    public ImageRequest dontAnimate() {
        transitionFactory = NoTransition.getFactory();
        return this;
    }

    /** The app's defaults: full ARGB_8888 colour and no transition. */
    public ImageRequest withDefaultOptions() {
        setFormat(BitmapFormat.PREFER_ARGB_8888);
        return dontAnimate();
    }

    /** Shows the result in the view; a failure leaves the placeholder. */
    public void into(ImageView view) {
        if (kind == KIND_BYTES) {
            // a view shows the image, not its bytes
            kind = KIND_BITMAP;
        }
        loader.start(this, new ImageViewDrawableTarget(view), view);
    }

    /** Hands the result to the target (a drawable, Bitmap, GifDrawable2 or byte[] as requested). */
    public <R> void into(ImageTarget<R> target) {
        loader.start(this, target, null);
    }

    Drawable getPlaceholderDrawable() {
        if (placeholderId == 0) {
            return null;
        }
        try {
            return loader.context.getResources().getDrawable(placeholderId, loader.context.getTheme());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The memory-cache key of this request at this size. */
    String cacheKey(int width, int height) {
        StringBuilder key = new StringBuilder();
        key.append(model instanceof Integer ? "res:" : "").append(model)
                .append('|').append(kind).append('|').append(format)
                .append('|').append(width).append('x').append(height);
        for (Transformation<Bitmap> transformation : transformations) {
            key.append('|').append(transformation.getId());
        }
        return key.toString();
    }

    /** Center crop, fit center and circle crop. */
    static final class FitTransformation extends BitmapTransformation {
        static final int CENTER_CROP = 0;
        static final int FIT_CENTER = 1;
        static final int CIRCLE_CROP = 2;

        private final int mode;

        FitTransformation(BitmapPool pool, int mode) {
            super(pool);
            this.mode = mode;
        }

        @Override
        protected Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
            Matrix matrix = new Matrix();
            Bitmap result;
            if (mode == CIRCLE_CROP) {
                int size = Math.min(outWidth, outHeight);
                float scale = Math.max((float) size / width, (float) size / height);
                matrix.setScale(scale, scale);
                matrix.postTranslate((size - width * scale) / 2f, (size - height * scale) / 2f);
                BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
                result = pool.get(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
                canvas.setBitmap(null);
                return result;
            }
            if (width == outWidth && height == outHeight) {
                return toTransform;
            }
            int resultWidth;
            int resultHeight;
            if (mode == CENTER_CROP) {
                float scale = Math.max((float) outWidth / width, (float) outHeight / height);
                matrix.setScale(scale, scale);
                matrix.postTranslate((outWidth - width * scale) / 2f, (outHeight - height * scale) / 2f);
                resultWidth = outWidth;
                resultHeight = outHeight;
            } else {
                float scale = Math.min((float) outWidth / width, (float) outHeight / height);
                resultWidth = Math.max(1, Math.round(width * scale));
                resultHeight = Math.max(1, Math.round(height * scale));
                if (resultWidth == width && resultHeight == height) {
                    return toTransform;
                }
                matrix.setScale((float) resultWidth / width, (float) resultHeight / height);
            }
            Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
            result = pool.get(resultWidth, resultHeight, config);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(toTransform, matrix, paint);
            canvas.setBitmap(null);
            return result;
        }

        @Override
        public String getId() {
            return "FitTransformation(" + mode + ")";
        }
    }

    /** Cross-fades from the view's current drawable, unless the image came from memory. */
    private static final class FadeFactory implements TransitionFactory<Drawable> {
        @Override
        public GlideAnimation<Drawable> build(boolean isFromMemoryCache, boolean isFirstResource) {
            if (isFromMemoryCache) {
                return NoTransition.getInstance();
            }
            return new GlideAnimation<Drawable>() {
                @Override
                public boolean transition(Drawable current, ViewAdapter adapter) {
                    Drawable previous = adapter.getCurrentDrawable();
                    if (previous == null) {
                        previous = new ColorDrawable(Color.TRANSPARENT);
                    }
                    TransitionDrawable fade = new TransitionDrawable(new Drawable[]{previous, current});
                    fade.setCrossFadeEnabled(true);
                    adapter.setDrawable(fade);
                    fade.startTransition(FADE_DURATION);
                    return true;
                }
            };
        }
    }
}
