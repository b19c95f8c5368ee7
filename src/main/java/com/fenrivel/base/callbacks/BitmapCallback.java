/*
 * Receives a loaded Bitmap through its single callback method.
 */
package com.fenrivel.base.callbacks;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
