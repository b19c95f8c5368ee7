/*
 * Routes SDK log calls to two sinks: each level method writes to Logcat through println, gated by
 * minLevel, then passes the same entry to dispatch, which forwards it to a Datadog logger only
 * when the remote log level allows that priority. init must run before anything reaches Datadog,
 * because it reads the persisted level from LogPrefs and builds the logger. Until then logLevel is
 * OFF and datadogLogger is null, so dispatch drops everything. setLogLevel changes and persists
 * the remote level, while setMinLevel changes only the local Logcat threshold.
 */
package com.eltetor.mobileadssdk.common

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.Size
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.internal.EltetorInternal
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.eltetor.mobileadssdk.internal.LogLevel
import com.eltetor.mobileadssdk.internal.LogPrefs
import com.datadog.android.log.Logger
import java.util.UUID

object SdkLogger {
    /**
     * Remote level that gates dispatch; it starts OFF and is replaced by the stored value in init
     * or by setLogLevel.
     */
    private var logLevel: LogLevel = LogLevel.OFF
    /**
     * Local Logcat threshold compared with Android priorities in println; the INFO default hides
     * DEBUG and VERBOSE output, and outside this object only setMinLevel changes it.
     */
    internal var minLevel: Int = Log.INFO
        private set
    private var datadogLogger: Logger? = null
    /**
     * Five characters of a random UUID, created once per process and prefixed to every Datadog
     * message so that entries from one run can be grouped.
     */
    private val sessionId: String = UUID.randomUUID().toString().substring(0, 5)

    /**
     * Each level method logs to Logcat first and then to Datadog, so the Logcat line appears even
     * when the remote path is off or not yet built.
     */
    @JvmStatic
    fun debug(@Size(max = 23) tag: String, message: String, e: Throwable? = null) {
        println(Log.DEBUG, tag, message, e)
        dispatch(Log.DEBUG, tag, message, e)
    }

    @JvmStatic
    fun error(@Size(max = 23) tag: String, message: String, e: Throwable? = null) {
        println(Log.ERROR, tag, message, e)
        dispatch(Log.ERROR, tag, message, e)
    }

    @JvmStatic
    fun info(@Size(max = 23) tag: String, message: String, e: Throwable? = null) {
        println(Log.INFO, tag, message, e)
        dispatch(Log.INFO, tag, message, e)
    }

    @JvmStatic
    fun verbose(@Size(max = 23) tag: String, message: String, e: Throwable? = null) {
        println(Log.VERBOSE, tag, message, e)
        dispatch(Log.VERBOSE, tag, message, e)
    }

    @JvmStatic
    fun warn(@Size(max = 23) tag: String, message: String, e: Throwable? = null) {
        println(Log.WARN, tag, message, e)
        dispatch(Log.WARN, tag, message, e)
    }

    /**
     * The raw priority drives both the Logcat check and the dispatch mapping, so a value other
     * than the Log constants is forwarded to Datadog only under FULL.
     */
    fun log(level: Int, @Size(max = 23) tag: String, msg: String) {
        println(level, tag, msg)
        dispatch(level, tag, msg, null)
    }

    fun log(@Size(max = 23) tag: String, msg: String) = log(Log.WARN, tag, msg)

    /**
     * Logs an exception at error priority, the exception's text as the message.
     */
    @JvmStatic
    fun logException(e: Throwable, @Size(max = 23) tag: String, cause: Throwable? = e) = error(tag, e.toString(), cause)

    /**
     * Behaves like logException: the message is e.toString(), the class name plus any message, and
     * the cause defaults to e, so its stack trace is appended.
     */
    @JvmStatic
    fun logError(e: Throwable, @Size(max = 23) tag: String, cause: Throwable? = e) = error(tag, e.toString(), cause)

    /**
     * Uses reflection to find the Build.VERSION_CODES constant equal to the running API level and
     * strips underscores, so a field named O_MR1 becomes OMR1. If several constants share the
     * value, the first field found wins, and an unmatched level gives an empty string.
     */
    private fun getSdkCodename(): String {
        val codename = Build.VERSION_CODES::class.java.fields
            .firstOrNull { field ->
                field.getInt(null) == Build.VERSION.SDK_INT
            }
            ?.name

        return (codename ?: "").replace("_", "")
    }

    internal fun init(context: Context) {
        // Double-checked creation of the shared LogPrefs instance, locking on its companion so
        // that concurrent callers build only one.
        val logPrefs = LogPrefs.instance ?: synchronized(LogPrefs) {
            LogPrefs.instance ?: LogPrefs(context).also { LogPrefs.instance = it }
        }
        val storedLevel = logPrefs.prefs.getInt(LOG_LEVEL_PREF, 0)
        // A stored value that matches no LogLevel falls back to OFF.
        logLevel = LogLevel.values().firstOrNull { it.value == storedLevel } ?: LogLevel.OFF

        // A builder failure is caught so that init still completes; datadogLogger is left as it
        // was, which is null on a first call and makes dispatch a no-op.
        try {
            // Datadog's own Logcat output is switched off because println already writes every
            // entry there.
            datadogLogger = Logger
                .Builder()
                .setNetworkInfoEnabled(true)
                .setLogcatLogsEnabled(false)
                .setDatadogLogsEnabled(true)
                .setBundleWithTraceEnabled(true)
                .setServiceName("BMAS ${EltetorInternal.adapterName} ${EltetorInternal.appName}")
                .setLoggerName(EltetorMobileAds.getVersion())
                .build().apply {
                    // These attributes are attached to every log this logger sends.
                    this.addAttribute("device-model", "${Build.MANUFACTURER} ${Build.MODEL}")
                    this.addAttribute("BMAS-version", BMAS_VERSION)
                    this.addAttribute("os-version", "Android ${getSdkCodename()} (API: ${Build.VERSION.SDK_INT})")
                    this.addAttribute("bundle-id", EltetorInternal.appBundle)
                    this.addAttribute("adapter-name", EltetorInternal.adapterName)
                }
        } catch (e: Exception) {
            warn("BMAS", ErrorMessage.DATADOG_LOGGER_NOT_INITIALIZED.message, e)
        }
    }

    /**
     * With minLevel INFO (4), a DEBUG (3) call is dropped and WARN (5) prints. A throwable's stack
     * trace is appended to the same Logcat entry.
     */
    fun println(level: Int, @Size(max = 23) tag: String, message: String, e: Throwable? = null) {
        if (minLevel <= level) {
            when (e) {
                null -> Log.println(level, tag, message)
                else -> Log.println(level, tag, "$message ${Log.getStackTraceString(e)}")
            }
        }
    }

    /**
     * The new level applies at once and is persisted for the next init. If LogPrefs does not exist
     * yet, the context comes from EltetorInternal.
     */
    internal fun setLogLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
        val context = EltetorInternal.applicationContext
        val logPrefs = LogPrefs.instance ?: synchronized(LogPrefs) {
            LogPrefs.instance ?: LogPrefs(context).also { LogPrefs.instance = it }
        }
        logPrefs.saveLogLevel(logLevel)
    }

    /**
     * The confirmation message goes through println, so it is hidden whenever the new level is
     * above INFO.
     */
    @JvmStatic
    fun setMinLevel(level: Int) {
        SdkLogger.minLevel = level
        println(Log.INFO, "BMAS", "Setting log level to $level")
    }

    // Forwards to Datadog only the priorities enabled by the remote log level
    private fun dispatch(level: Int, tag: String, message: String, throwable: Throwable?) {
        // ERROR forwards only Log.ERROR; INFO forwards ERROR, WARN and INFO; FULL forwards every
        // priority; any other level forwards nothing. This check ignores minLevel, so Datadog can
        // receive entries that Logcat suppresses.
        if ((logLevel == LogLevel.ERROR && level == Log.ERROR) || (logLevel == LogLevel.INFO && (level == Log.ERROR || level == Log.INFO || level == Log.WARN)) || logLevel == LogLevel.FULL) {
            // The sent message reads "[<sessionId>] <tag>: <message>".
            datadogLogger?.let { datadogAdapter ->
                datadogAdapter.log(level, "[$sessionId] $tag: $message", throwable)
            }
        }
    }

    /**
     * Key read in init for the persisted remote level.
     */
    private const val LOG_LEVEL_PREF = "DATA_DOG_LEVEL_PREF"
    /**
     * Sent as the BMAS-version attribute on every Datadog log.
     */
    private const val BMAS_VERSION = "2.0.0"
}
