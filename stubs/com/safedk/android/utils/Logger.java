// Stand-in for SafeDK's build-time instrumentation helper (no published artifact): logs its call notes.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String... messages) {
        Log.d("SafeDK", String.join(" ", messages));
    }
}
