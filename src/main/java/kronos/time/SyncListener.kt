/*
 * Callbacks that report a finished sync's NTP offset and elapsed time, plus error and debug
 * logging.
 */
package kronos.time

interface SyncListener {
    fun onTimeSynced(ntpOffset: Long, elapsedMs: Long)
    fun logError(msg: String, throwable: Throwable?)
    fun logDebug(msg: String)
}
