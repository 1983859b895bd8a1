package com.brirono.app;

import android.content.Context;

/**
 * Where image loading starts: ImageLoader.with(context).load(model)...into(view or target).
 * All callers share one {@link ImageLoader2} per application.
 */
public final class ImageLoader {
    private static ImageLoader2 loader;

    private ImageLoader() {
    }

    public static synchronized ImageLoader2 with(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (loader == null || loader.context != app) {
            loader = new ImageLoader2(app);
        }
        return loader;
    }
}
