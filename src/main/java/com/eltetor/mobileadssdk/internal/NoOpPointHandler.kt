/*
 * A point handler that ignores every point, for when a touch needs no action.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point

internal object NoOpPointHandler : (Point) -> Unit {
    override fun invoke(point: Point) {
    }
}
