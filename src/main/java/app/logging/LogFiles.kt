/*
 * Appends timestamped messages and exceptions to two files in the app's files directory: a per-day
 * log-<date>.txt and a running log.txt. Entries can optionally be forwarded to Crashlytics, and
 * the dated files are read back for upload. Each writer builds the same line for both files,
 * tagged with the caller's class name.
 */
package app.logging

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import com.fenrivel.utils.helpers.DateUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File

// Debug output is disabled: the message is not written anywhere
fun Any.debugLog(message: String) {
}

// 清除文件日志
fun Application.clearLog() {
    // Deletes only the running log.txt; the dated files that readDatedLog serves are left in
    // place.
    val file = File(filesDir.path + "/log.txt")
    if (file.exists()) file.delete()
}

fun Activity.logActivityException(exception: Exception, toCrashlytics: Boolean) {
    // appendText creates the file if needed, and a null localizedMessage is written as "null". For
    // MainActivity this writes "[<time>][MainActivity]: <message> \n".
    File(filesDir.path + "/log-" + DateUtils.getCurrentDate() + ".txt")
        .appendText("[" + DateUtils.getCurrentTime() + "][" + this.javaClass.simpleName + "]: " + exception.localizedMessage + " \n")

    File(filesDir.path + "/log.txt")
        .appendText("[" + DateUtils.getCurrentTime() + "][" + this.javaClass.simpleName + "]: " + exception.localizedMessage + " \n")

    // Exceptions go to Crashlytics as non-fatal records, whereas the message writers add
    // Crashlytics log breadcrumbs.
    if (toCrashlytics) { FirebaseCrashlytics.getInstance().recordException(exception) }
}

fun Context.logContextException(exception: Exception, toCrashlytics: Boolean = false) {
    File(filesDir.path + "/log-" + DateUtils.getCurrentDate() + ".txt")
        .appendText("[" + DateUtils.getCurrentTime() + "][" + this.javaClass.simpleName + "]: " + exception.localizedMessage + " \n")

    File(filesDir.path + "/log.txt")
        .appendText("[" + DateUtils.getCurrentTime() + "][" + this.javaClass.simpleName + "]: " + exception.localizedMessage + " \n")

    if (toCrashlytics) { FirebaseCrashlytics.getInstance().recordException(exception) }
}

fun Activity.logActivityMessage(message: String, toCrashlytics: Boolean = false) {
    // Unlike the exception writers, these wrap the message in brackets, e.g.
    // "[<time>][MainActivity]: [saved] \n".
    File(filesDir.path + "/log-" + DateUtils.getCurrentDate() + ".txt")
        .appendText("[" + DateUtils.getCurrentTime() + "][" + this.javaClass.simpleName + "]: [" + message + "] \n")

    File(filesDir.path + "/log.txt")
        .appendText("[" + DateUtils.getCurrentTime() + "][" + this.javaClass.simpleName + "]: [" + message + "] \n")

    if (toCrashlytics) { FirebaseCrashlytics.getInstance().log(this.javaClass.simpleName + "]: [" + message + "]") }
}

fun Context.logContextMessage(message: String, toCrashlytics: Boolean = false) {
    File(filesDir.path + "/log-" + DateUtils.getCurrentDate() + ".txt")
        .appendText("[" + DateUtils.getCurrentTime() + "][" + this.javaClass.simpleName + "]: [" + message + "] \n")

    File(filesDir.path + "/log.txt")
        .appendText("[" + DateUtils.getCurrentTime() + "][" + this.javaClass.simpleName + "]: [" + message + "] \n")

    if (toCrashlytics) { FirebaseCrashlytics.getInstance().log(this.javaClass.simpleName + "]: [" + message + "]") }
}

/**
 * Pure alias of logActivityMessage, with the same line format and no separate level.
 */
fun Activity.logActivityInfo(message: String, toCrashlytics: Boolean = false) = logActivityMessage(message, toCrashlytics)

/**
 * Likewise an alias: errors are written exactly like messages.
 */
fun Context.logContextError(message: String, toCrashlytics: Boolean = false) = logContextMessage(message, toCrashlytics)

// The dated log file that the log-... writers above fill for [date].
fun Context.readDatedLog(date: String): String = File(filesDir.path + "/log-" + date + ".txt").readText()

/**
 * Uses fileName as a path as given, not resolved under filesDir, and throws if the file cannot be
 * read.
 */
fun Fragment.readLog(fileName: String): List<String> {
    val file = File(fileName)
    return file.readLines()
}
