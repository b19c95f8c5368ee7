/*
 * Forwards a click's URL and point, unchanged, to the wrapped lambda under a named function type.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point

internal class ClickListenerAdapter(
    private val action: (String?, Point?) -> Unit
) : (String?, Point?) -> Unit {
    override fun invoke(url: String?, point: Point?) {
        action(url, point)
    }
}
