/*
 * fillPlaceholders returns the template text with values substituted; install writes that text to
 * the target path and reports whether writing failed.
 */
package core.base.common.installer

import java.io.File

/**
 * Writes the web game's environment file. Its template marks each value as {{NAME}}.
 */
class EnvironmentInstaller {

    fun fillPlaceholders(path: String, values: Map<String, String>): String? {
        val file = File(path)
        // A missing template gives null; placeholders without a value stay as written.
        if (!file.exists()) return null
        var content = file.readText()
        for ((name, value) in values) {
            content = content.replace("{{$name}}", value)
        }
        return content
    }

    fun install(config: String, targetPath: String, onCompleted: (Boolean) -> Unit) {
        val hadError = try {
            File(targetPath).apply { parentFile?.mkdirs() }.writeText(config)
            false
        } catch (error: Exception) {
            error.printStackTrace()
            true
        }
        // Called on the caller's thread, true meaning failure.
        onCompleted(hadError)
    }
}
