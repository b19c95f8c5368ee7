// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk 6.x, not served): only the members the app uses.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
