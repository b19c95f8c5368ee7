// Stand-in for SafeDK's injected touch detector: SafeDK is not part of this build, so touches are not tracked.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
