/*
 * Reports display heights and screen traits for an Activity by reading the default display and
 * framework resources looked up by name; the layout helper in this package combines them.
 */
package com.fenrivel.utils.helpers

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point

fun Activity.getRealDisplayHeight(): Int {
    val realSize = Point()
    // getRealSize includes system decoration such as the navigation bar, while getSize below can
    // leave it out.
    windowManager.defaultDisplay.getRealSize(realSize)
    return realSize.y
}

fun Activity.getNavigationBarHeight(): Int {
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the framework defines no such dimension, so the height then
    // falls back to 0.
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else {
        0
    }
}

fun Activity.getDisplayHeight(): Int {
    val display = windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.y
}

fun Activity.hasLargeScreen(): Boolean {
    val screenLayout = resources.configuration.screenLayout
    // The mask keeps only the size bits, so both large and xlarge screens pass this check.
    return (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}

fun Activity.hasNavigationBar(): Boolean {
    val resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    // If the framework has no such resource, this reports no navigation bar.
    return resourceId > 0 && resources.getBoolean(resourceId)
}
