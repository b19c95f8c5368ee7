package kronos.time

/**
 * [posixTimeMs] Current time in milliseconds since the UNIX epoch (January 1, 1970).
 * [timeSinceLastNtpSyncMs] Time in milliseconds since the last NTP sync, or null.
 */
class KronosTime (
        val posixTimeMs: Long,
        private val timeSinceLastNtpSyncMs: Long?
) {

    /**
     * Both fields take part, so equal times with different sync ages are unequal.
     */
    override fun equals(other: Any?) = this === other || (other is KronosTime
            && this.posixTimeMs == other.posixTimeMs
            && this.timeSinceLastNtpSyncMs == other.timeSinceLastNtpSyncMs)

    /**
     * A null sync age hashes as 0, through Kotlin's nullable hashCode.
     */
    override fun hashCode() = posixTimeMs.hashCode() * 31 + timeSinceLastNtpSyncMs.hashCode()

    override fun toString() = "KronosTime(posixTimeMs=$posixTimeMs, timeSinceLastNtpSyncMs=$timeSinceLastNtpSyncMs)"

}
