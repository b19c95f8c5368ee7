/*
 * Turns confirmed single taps into whole-pixel screen points passed to a callback.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent

internal class SingleTapListener(private val onTap: (Point) -> Unit) :
    GestureDetector.SimpleOnGestureListener() {
    /**
     * Claiming the down event lets the detector go on to confirm the tap.
     */
    override fun onDown(e: MotionEvent) = true

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // Adding 0.5 before truncation rounds, so a tap at 10.6 gives 11.
        val point = Point((e.rawX + 0.5f).toInt(), (e.rawY + 0.5f).toInt())
        onTap(point)
        return true
    }
}
