package core.base.common.content

import android.content.Context
import android.util.Base64
import java.io.File

/**
 * Where the web game lives on the device. The bundles ship as zip assets under [BUNDLE_ASSETS];
 * they are unzipped into the content directory, which the local web server serves.
 */
class BundleStorage(private val context: Context) {

    val environmentFilepath: String
        get() = getEnvironmentPath()

    fun getStorageDir(): String = File(context.filesDir, "www").path

    fun getContentDirectory(): String = getStorageDir()

    fun getEnvironmentPath(): String = File(getContentDirectory(), ENVIRONMENT_FILE).path

    fun getContentReferences(): List<String> =
        context.assets.list(BUNDLE_ASSETS)?.filter { it.endsWith(".zip") } ?: emptyList()

    /**
     * The zip asset of [reference], copied out of the APK into the cache so that it can be read
     * as a file.
     */
    fun getContentPath(reference: String): String {
        val file = File(context.cacheDir, reference)
        context.assets.open("$BUNDLE_ASSETS/$reference").use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.path
    }

    fun deleteContent(directory: File, onDeleted: () -> Unit) {
        directory.deleteRecursively()
        onDeleted()
    }

    fun readData(path: String): String =
        Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)

    fun delete(path: String): Boolean = File(path).delete()

    companion object {
        const val BUNDLE_ASSETS = "bundle"
        const val ENVIRONMENT_FILE = "environment.json"
    }
}
