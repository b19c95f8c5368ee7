package com.eltetor.mobileadssdk.internal

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference

/**
 * Keeps listeners per ad id as weak references, so registering does not keep a listener alive.
 * Entries whose listeners were collected are purged by a task on the main thread.
 */
object ListenerRegistry {

    class AdEvent(
        val type: EventType,
        val message: String?,
        val level: Int,
    ) {
        enum class EventType {
            AD_OPENED,
            AD_CLOSED,
            AD_IMPRESSION,
            AD_CLICKED,
            AD_SHOW_FAILED,
            AD_LOADED,
            AD_LOAD_FAILED,
            AD_USER_REWARDED,
            AD_VIDEO_STARTED,
            AD_VIDEO_COMPLETED
        }
    }

    interface EventListener {
        fun onEvent(event: AdEvent)
    }

    /**
     * A listener that takes each event as its type and, for a failure, an Exception with the
     * event's message.
     */
    interface WeakEventHandler : EventListener {
        fun handleAdEvent(trackingId: Int, eventType: AdEvent.EventType, o: Any?)

        override fun onEvent(event: AdEvent) = handleAdEvent(-1, event.type, event.message?.let { Exception(it) })
    }

    // Map to store weak references to listeners for each ad id
    // id -> List of weak references to listeners
    internal val listeners = mutableMapOf<Int, MutableList<WeakReference<EventListener>>>()
    // Handler to remove listeners that got gc'ed
    private val handler = Handler(Looper.getMainLooper())
    private val cleanupTask = CleanupRunnable()

    /**
     * Registering the same listener twice stores it twice, and it then receives each event twice.
     * Each call posts another cleanup run five minutes out.
     */
    fun register(
        receiver: EventListener,
        adId: Int
    ) {
        synchronized(listeners) {
            // Add the listener with a weak reference to prevent memory leaks
            listeners.getOrPut(adId) { mutableListOf() }.add(WeakReference(receiver))

            // Schedule cleanup using the handler
            handler.postDelayed(
                cleanupTask,
                5 * 60 * 1000L // runs every 5 minutes
            )
        }
    }

    /**
     * When the caller gives no level, it defaults to Log.INFO.
     */
    fun dispatchWithDefaults(
        adId: Int,
        type: AdEvent.EventType,
        message: String? = null,
        level: Int = Log.INFO
    ) {
        dispatch(
            adId,
            type,
            message,
            level
        )
    }

    private fun dispatch(
        adId: Int,
        eventType: AdEvent.EventType,
        message: String?,
        level: Int
    ) {
        val event = AdEvent(
            eventType,
            message,
            level
        )

        synchronized(listeners) {
            // Listeners run synchronously on the dispatching thread while the lock is held, over a
            // copy, so one may register another. Events for an id with no listeners are dropped,
            // and collected listeners are skipped.
            listeners[adId]?.toList()?.forEach { it.get()?.onEvent(event) }
        }
    }

    private fun removeDeadListeners() {
        synchronized(listeners) {
            val iterator = listeners.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val listenerList = entry.value

                val it = listenerList.iterator()
                while (it.hasNext()) {
                    val listener = it.next()
                    if (listener.get() == null) { // listener is gc'ed
                        it.remove()
                    }
                }

                // Remove the entry if no listeners are left
                if (listenerList.isEmpty()) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * The task reschedules itself every five minutes while any ad id still has a live listener. It
     * stops once the map is empty, and the next register call starts it again.
     */
    private class CleanupRunnable : Runnable {
        override fun run() {
            synchronized(listeners) {
                removeDeadListeners()

                // If there are listeners left, reschedule the cleanup task
                if (listeners.isNotEmpty()) {
                    handler.postDelayed(cleanupTask, 5 * 60 * 1000L) // Reschedule the cleanup task
                } else {
                    // If no listeners, remove the cleanup task from the handler
                    handler.removeCallbacks(cleanupTask)
                }
            }
        }
    }
}
