/*
 * Listener of a string and a point that ignores both.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point

internal val NoOpPointListener: (String, Point) -> Unit = { _, _ -> }
