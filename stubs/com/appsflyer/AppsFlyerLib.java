// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk 6.x, not served): only the members the app uses.
// With no AppsFlyer server, every install is organic: start() reports that conversion (a first launch
// until the app's data is cleared), and events go to the log instead of the server. Deep links
// are resolved as the SDK does for a direct link: the deep_link_value of an opened activity's URI.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    static final String TAG = "AppsFlyer_6.12.2";
    private static AppsFlyerLib instance;

    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private boolean debugLog;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * The dev key and context are ignored here; the AppsFlyer SDK uses the dev key to identify the
     * app to its servers.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    /**
     * Empty here, whereas the SDK holds back start() until setCustomerUserId supplies an ID; this
     * start() never waits.
     */
    public void waitForCustomerUserId(boolean wait) {
    }

    public void start(Context context) {
        Context application = context.getApplicationContext();
        if (application instanceof Application) {
            ((Application) application).registerActivityLifecycleCallbacks(new DeepLinkResolver());
        }
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Organic");
        SharedPreferences preferences = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        conversion.put("is_first_launch", !preferences.getBoolean("launched", false));
        preferences.edit().putBoolean("launched", true).apply();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (conversionListener != null) {
                conversionListener.onConversionDataSuccess(conversion);
            }
        });
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public String getSdkVersion() {
        return "6.12.2";
    }

    /**
     * Only logged here; the SDK records the ID and sends it with later events.
     */
    public void setCustomerUserId(String customerUserId) {
        log("setCustomerUserId: " + customerUserId);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent: " + eventName + " " + eventValues);
    }

    /**
     * The SDK measures the push open; this stub only logs the extras.
     */
    public void sendPushNotificationData(Activity activity) {
        log("sendPushNotificationData: " + activity.getIntent().getExtras());
    }

    private void log(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    private class DeepLinkResolver implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Uri uri = activity.getIntent().getData();
            String value = uri == null || uri.isOpaque() ? null : uri.getQueryParameter("deep_link_value");
            if (value != null && deepLinkListener != null) {
                deepLinkListener.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.FOUND, new DeepLink(value, false)));
            }
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
