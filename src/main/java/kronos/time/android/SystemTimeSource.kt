/*
 * Implements TimeSource with SystemClock.elapsedRealtime for time since boot and
 * System.currentTimeMillis for epoch wall-clock time.
 */
package kronos.time.android

import android.os.SystemClock
import kronos.time.TimeSource

class SystemTimeSource : TimeSource {

    override fun getElapsedRealtimeMs(): Long =
            SystemClock.elapsedRealtime()

    override fun getCurrentTimeMs(): Long =
            System.currentTimeMillis()

}
