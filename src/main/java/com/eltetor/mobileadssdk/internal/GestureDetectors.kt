/*
 * Builds GestureDetectors that turn a single tap into a callback; the second variant hands its
 * callback the tap's screen position, rounded to whole pixels.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent

internal fun createActionDetector(context: Context, action: ClickPointHandler): GestureDetector {
    return GestureDetector(context, SingleTapListener(action))
}

internal fun createTapDetector(
    context: Context,
    action: (Point) -> Unit
): GestureDetector =
    GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

        // Returning true marks the down event as handled, so a caller that forwards onTouchEvent's
        // result keeps receiving the gesture up to the tap.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // rawX and rawY are screen coordinates; adding 0.5 before truncating rounds them, e.g.
            // 10.6 becomes 11 and 10.4 becomes 10.
            val clickPoint = Point(
                (e.rawX + 0.5f).toInt(),
                (e.rawY + 0.5f).toInt()
            )
            action(clickPoint)
            return true
        }
    })
