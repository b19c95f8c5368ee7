/*
 * Downloads an image from a URL off the main thread, decodes it into a Bitmap, and hands it to the
 * callback on the main thread.
 */
package com.fenrivel.utils.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrivel.base.callbacks.BitmapCallback;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

    private final String logTag = "AsyncTaskLoadImage";
    private BitmapCallback callback;
    public ImageLoadTask(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... args) {

        Bitmap bitmap = null;
        // Only the first argument is read as the URL; closing the stream releases its connection.
        try (InputStream inputStream = (InputStream) new URL(args[0]).getContent()) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        catch (Exception e) {
            // Failures are logged and leave bitmap null, and undecodable data also decodes to
            // null, so callbacks must accept a null bitmap.
            Log.e(logTag, String.valueOf(e.getMessage()));
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onBitmapLoaded(bitmap);
    }
}
