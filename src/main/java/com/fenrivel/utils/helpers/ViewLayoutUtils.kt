/*
 * Sizes a view inside a FrameLayout to the activity's usable height and raises it above its
 * siblings. It uses the display helpers to add or remove the navigation bar height according to
 * orientation, screen size and API level.
 */
package com.fenrivel.utils.helpers

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.widget.FrameLayout

// Sizes the view to the usable display height, correcting for the navigation bar.
fun View.layoutAboveNavigation(activity: Activity, offset: Int, gravity: Int) {
    val displayHeight = activity.getDisplayHeight()
    // The offset is taken off the visible display height before any navigation bar correction.
    var activityLayoutHeight = displayHeight - offset

    if (activity.hasNavigationBar() && activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        activityLayoutHeight += activity.getNavigationBarHeight()
    }

    // When the visible and real heights match, the bar added above is taken off again. For
    // example, with display 1920, offset 100 and bar 144 in portrait: 1820 + 144 - 144 = 1820.
    if (displayHeight == activity.getRealDisplayHeight() &&
        activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT &&
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    ) {
        activityLayoutHeight -= activity.getNavigationBarHeight()
    }

    // In landscape on a large screen with a bar, this replaces the results above and ignores the
    // offset.
    if (activity.hasNavigationBar() && activity.hasLargeScreen() &&
        activity.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
    ) {
        activityLayoutHeight = displayHeight
    }

    layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        activityLayoutHeight,
        gravity
    )
    bringToFront()
}
