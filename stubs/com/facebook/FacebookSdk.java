// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core), not served here.
// Initialized by FacebookInitProvider from the manifest's app id, as the real SDK is; the Graph API
// address is a setting so that requests can go to a server on this machine.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile boolean initialized;
    private static String applicationId;
    private static String graphApiUrl = "https://graph.facebook.com";

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (initialized) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(APPLICATION_ID_PROPERTY);
                applicationId = value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // no meta-data: checked below
        }
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set in the AndroidManifest.xml or set by "
                    + "calling FacebookSdk.setApplicationId before initializing the sdk.");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static String getGraphApiUrl() {
        return graphApiUrl;
    }

    public static void setGraphApiUrl(String url) {
        graphApiUrl = url;
    }
}
