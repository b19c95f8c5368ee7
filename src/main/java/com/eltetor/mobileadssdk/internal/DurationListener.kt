/*
 * Stores each reported duration on the controller, replacing any earlier value.
 */
package com.eltetor.mobileadssdk.internal

internal class DurationListener(private val video: PlayerAdController) :
    (Int) -> Unit {
    override fun invoke(duration: Int) {
        video.duration = duration
    }
}
