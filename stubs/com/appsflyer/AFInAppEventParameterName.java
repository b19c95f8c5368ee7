// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk 6.x, not served): only the members the app uses.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CONTENT_ID = "af_content_id";
    public static final String CURRENCY = "af_currency";
    public static final String REGSITRATION_METHOD = "af_registration_method";
    public static final String LEVEL = "af_level";
}
