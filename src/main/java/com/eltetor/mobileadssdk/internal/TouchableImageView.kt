/*
 * Image view that fetches its creative in the background and reports taps through touchListener.
 * When a resource is given, construction launches an ImageDownloadJob on the IO dispatcher with
 * this view as its target. Every touch goes to a tap detector whose handler receives this view.
 * Both listeners start as no-ops until the setters replace them.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class TouchableImageView(
    context: Context,
    creativeResource: String?,
) : ImageView(context) {
    internal var touchListener: (point: Point) -> Unit = {}
    internal var errorListener: (message: String) -> Unit = {}

    init {
        creativeResource?.let {
            CoroutineScope(Dispatchers.IO).launch {
                ImageDownloadJob(10000L, this@TouchableImageView, it).download()
            }
        }

        this.scaleType = ImageView.ScaleType.FIT_CENTER

        val gestureDetector = createTapDetector(context, TouchClickHandler(this))
        // Returning the detector's result tells the view whether the touch event was consumed.
        this.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    }

    fun setErrorListener(listener: (String) -> Unit) {
        errorListener = listener
    }

    fun setImageOnTouchListener(listener: (Point) -> Unit) {
        touchListener = listener
    }
}
