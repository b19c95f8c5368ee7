package com.eltetor.mobileadssdk.internal

import android.graphics.Point

internal class IconClickHandler(private val owner: VideoAdController) : Function2<String?, Point?, Unit> {
    override fun invoke(url: String?, point: Point?) {
        var clickUrl = url
        // Only the first call acts, so tracking is dispatched and the URL opened once. Later calls
        // do nothing.
        if (!owner.clicked) {
            owner.clicked = true
            owner.iconConfig?.let {
                Tracker.EventDispatcher.dispatchEvents(
                    it.clickTrackers,
                    it.adData,
                    point = point
                )
            }
            // A null url falls back to the icon's click-through URL, which may itself be null.
            if (clickUrl == null) {
                clickUrl = owner.iconConfig?.clickThroughUrl
            }
            owner.openClickUrl(clickUrl)
        }
    }
}
