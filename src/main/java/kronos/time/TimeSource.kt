package kronos.time

/**
 * Provides time in milliseconds.
 *
 * Note that there are two different kinds of time in milliseconds:
 * - Number of milliseconds since January 1, 1970: [getCurrentTimeMs]
 * - Number of milliseconds since last boot: [getElapsedRealtimeMs]
 */
interface TimeSource {

    /*
     * Number of milliseconds elapsed since last boot
     */
    fun getElapsedRealtimeMs(): Long

    /**
     * Number of milliseconds since epoch (January 1, 1970)
     */
    fun getCurrentTimeMs(): Long
}
