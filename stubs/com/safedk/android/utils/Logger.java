// Stand-in for SafeDK's injected logger (a build plugin adds it to the real app): writes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
