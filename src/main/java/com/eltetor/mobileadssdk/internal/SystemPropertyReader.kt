/*
 * Runs getprop for one property name in a child process and returns the first output line. It
 * returns an empty string when there is no output or when any exception is thrown, which is also
 * logged.
 */
package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.SdkLogger
import java.io.BufferedReader
import java.io.InputStreamReader

internal object SystemPropertyReader {
    fun readSystemProperty(propName: String): String {
        return try {
            SdkLogger.debug("BMAS", "Reading debug log flag")
            val line: String
            // Error output is merged into standard output, so any error text from getprop can come
            // back as the line.
            val process = ProcessBuilder().command("/system/bin/getprop", propName).redirectErrorStream(true).start()
            BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { input -> line = input.readLine() ?: "" }
            // The process is destroyed only after its first line has been read.
            process.destroy()
            line
        } catch (ex: Exception) {
            SdkLogger.warn("BMAS", ErrorMessage.FAILED_TO_READ_LOG_FLAG.message, ex)
            ""
        }
    }
}
