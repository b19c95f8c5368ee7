// Stand-in for Firebase Crashlytics (not served): keeps the called members and writes each report
// to the Android log instead of sending it.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "[" + userId + "] non-fatal", throwable);
    }

    public void log(String message) {
        Log.i("Crashlytics", "[" + userId + "] " + message);
    }

    public void setUserId(String id) {
        userId = id;
    }
}
