/*
 * Finishes the host CreativeController when an AD_SHOW_FAILED event arrives and ignores every
 * other event type.
 */
package com.eltetor.mobileadssdk.internal

internal class AdShowFailureListener(private val host: CreativeController) : ListenerRegistry.EventListener{
    override fun onEvent(event: ListenerRegistry.AdEvent) {
        if (event.type == ListenerRegistry.AdEvent.EventType.AD_SHOW_FAILED) host.finish()
    }
}
