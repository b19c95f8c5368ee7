// Stand-in for SafeDK's injected ad-click detector: SafeDK is not part of this build, so clicks are only logged.
package com.safedk.android.analytics.brandsafety;

import com.safedk.android.utils.Logger;

public class BrandSafetyUtils {
    public static void detectAdClick(Object target, String sdkPackage) {
        Logger.d("SafeDK: ad click " + sdkPackage + " " + target);
    }
}
