package kronos.time

/**
 * Clock that provides a synced time.
 */
interface TrustedClock: TimeSource {

    /** Returns the current time together with the time since the last sync */
    fun getCurrentTime(): KronosTime

    /** Syncs the time */
    fun syncNow()

    /** Returns time in milliseconds since Unix Epoch */
    override fun getCurrentTimeMs(): Long =
            getCurrentTime().posixTimeMs

}
