/*
 * Converts between millisecond durations and VAST HH:MM:SS.mmm strings, and formats the current
 * time.
 */
package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.SdkLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

internal object VastTimeUtils {
    /**
     * For example, 3723456 ms gives "01:02:03.456"; hours do not wrap at 24.
     */
    fun formatDuration(durationMs: Int): String {
        return String.format(
            "%02d:%02d:%02d.%03d",
            TimeUnit.MILLISECONDS.toHours(durationMs.toLong()),
            TimeUnit.MILLISECONDS.toMinutes(durationMs.toLong()) % 60,
            TimeUnit.MILLISECONDS.toSeconds(durationMs.toLong()) % 60,
            durationMs % 1000
        )
    }

    /**
     * "00:01:30.5" gives 60000 + 30500 = 90500 ms; input without exactly three parts returns null
     * with no log, and a bad number is logged and returns null.
     */
    fun parseVastTime(vastTime: String): Int? {
        return try {
            vastTime.split(":").takeIf { it.size == 3 }?.let {
                ((it[0].toInt() * 3600 * 1000) + (it[1].toInt() * 60 * 1000) + it[2].toFloat() * 1000.0f).toInt()
            }
        } catch (ex: Exception) {
            SdkLogger.warn("BMAS", ErrorMessage.VAST_TIME_PARSE_ERROR.message, ex)
            null
        }
    }

    fun currentTimestamp(): String {
        // Local time with a numeric zone offset, formatted in the default locale.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).format(Date())
    }
}
