package com.eltetor.mobileadssdk.internal

/**
 * Closes the host when showing fails. All other event types are ignored.
 */
internal class AdShowFailureListener(private val host: AdPresenter) : AdEvents.EventListener{
    override fun onEvent(event: AdEvents.AdEvent) {
        if (event.type == AdEvents.AdEvent.EventType.AD_SHOW_FAILED) host.finish()
    }
}
