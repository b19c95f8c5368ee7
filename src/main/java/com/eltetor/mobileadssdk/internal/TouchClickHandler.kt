/*
 * Passes each point to the view's touch listener first, then performs a click on that view.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point

internal class TouchClickHandler(private val view: TouchableImageView) : (Point) -> Unit {

    override fun invoke(point: Point) {
        view.touchListener(point)
        view.performClick()
    }
}
