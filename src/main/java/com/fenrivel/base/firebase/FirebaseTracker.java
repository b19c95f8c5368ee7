/*
 * Wraps one shared Firebase Analytics instance. initialize must run first, and logEvent does
 * nothing until initialize has succeeded.
 */
package com.fenrivel.base.firebase;

import android.content.Context;
import android.os.Bundle;

import app.logging.LogFilesKt;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    // MARK: - Properties

    private static Boolean initialized = false;
    private static FirebaseAnalytics firebaseAnalytics;

    // MARK: - Static functions

    public static void initialize(Context context) {
        if (initialized) {
            return;
        }
        // initialized becomes true only after getInstance returns, so a failed attempt leaves
        // later calls free to try again.
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            initialized = true;
            LogFilesKt.logContextMessage(context, "Initialized", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String name, Bundle params) {
        if (!initialized) {
            return;
        }
        try {
            // A null params is replaced by an empty Bundle, and any exception from logging is
            // swallowed.
            if (params == null) {
                params = new Bundle();
            }
            firebaseAnalytics.logEvent(name, params);
        } catch (Exception e) {
            // intentionally left blank
        }
    }
}
