/*
 * Single-method callback that receives an ImageTarget through onComplete.
 */
package com.brirono.app;

public interface ResourceCallback {
    void onComplete(ImageTarget target);
}
