// Stand-in for Helpshift's com.helpshift.support.Log (the SDK's debug log), which can't be had here:
// it writes to the Android log.
package com.helpshift.support;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
