package com.brirono.app;

/**
 * The pixel format a decoded bitmap prefers. RGB_565 is taken only for images without alpha
 * (JPEG); everything else decodes as ARGB_8888.
 */
public enum BitmapFormat {
    PREFER_ARGB_8888,
    PREFER_RGB_565
}
