package com.brirono.app;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Tells whether the screen has a notch (a display cutout). The answer needs the window's insets,
 * so it is delivered once the decor view is attached; a device without a notch, or one whose
 * insets are not known, reports none.
 */
public class NotchHelper {

    public interface NotchCallback {
        void onNotchChecked(boolean hasNotch);
    }

    public static void checkNotch(Activity activity, final NotchCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                callback.onNotchChecked(hasCutout(decor));
            }
        });
    }

    /**
     * True when the window is laid out into the cutout area already, so it needs no change.
     */
    public static boolean isNotchWindow(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        int mode = window.getAttributes().layoutInDisplayCutoutMode;
        return mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                || mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    private static boolean hasCutout(View decor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
