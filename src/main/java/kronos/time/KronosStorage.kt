/*
 * Declares storage for the NTP offset, the last sync time and a cached current time, with clear to
 * reset them.
 */
package kronos.time

interface KronosStorage {

    fun getCurrentTime(): Long

    fun getLastSyncMs(): Long

    fun getNtpOffset(): Long

    fun setNtpOffset(offset: Long)

    fun setLastSyncMs(elapsedRealtime: Long)

    fun clear()

    fun setCachedTimeMs(now: Long)

}
