package com.eltetor.mobileadssdk.internal

import android.graphics.Point

/**
 * Handles point click events: unless the view is redirecting, forwards the
 * click point to the view's url click listener, then performs the click.
 */
internal class ClickPointHandler(private val view: AdWebView) : (Point) -> Unit {
    override fun invoke(point: Point) {
        if (!this.view.redirecting) this.view.urlClickListener.invoke(null, point)

        this.view.performClick()
    }
}
