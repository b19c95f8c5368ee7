// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): with no
// Firebase project to send to, each event is written to the log as the SDK's debug mode does.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
        public static final String VALUE = "value";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String QUANTITY = "quantity";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.v("FA", "Logging event: name=" + name + ", params=" + params);
    }
}
