package com.eltetor.mobileadssdk.internal

import android.graphics.Point

/**
 * Adapts IconClickHandler to a Kotlin function type, passing both arguments through unchanged.
 */
internal class StringPointForwarder(private val callback: IconClickHandler) :
    (String?, Point?) -> Unit {
    override fun invoke(s: String?, p: Point?) {
        callback.invoke(s, p)
    }
}
