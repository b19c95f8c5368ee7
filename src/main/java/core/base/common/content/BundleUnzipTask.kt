/*
 * A one-shot job: construction alone starts it, with no cancel or rerun, and onCompleted gets true
 * on failure, false on success.
 */
package core.base.common.content

import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Unzips [source] into [target] on a background thread as soon as it is created, then reports
 * on the main thread whether it failed.
 */
class BundleUnzipTask(
    owner: Any?,
    source: String,
    target: String,
    onCompleted: (Boolean) -> Unit
) {
    init {
        Thread {
            val isError = try {
                unzip(File(source), File(target))
                false
            } catch (error: Exception) {
                error.printStackTrace()
                true
            }
            Handler(Looper.getMainLooper()).post { onCompleted(isError) }
        }.start()
    }

    private fun unzip(source: File, target: File) {
        ZipInputStream(source.inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val file = File(target, entry.name)
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    // Parent folders are made here too, since an archive need not list its
                    // directories.
                    file.parentFile?.mkdirs()
                    // copyTo stops at the end of the current entry; an existing file is
                    // overwritten.
                    file.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
}
