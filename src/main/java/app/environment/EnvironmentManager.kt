/*
 * Produces the environment JSON string for the app from the bundle's environment file. It first
 * parses the file into EnvironmentModel, overwrites the API, socket, config and Sentry environment
 * values, and serializes it again. If anything in that path throws, it instead has
 * EnvironmentInstaller substitute placeholders in the raw file text.
 */
package app.environment

import core.base.common.content.BundleStorage
import core.base.common.installer.EnvironmentInstaller
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.FileReader

class EnvironmentManager {
    private val tag = "EnvironmentManager"

    fun buildEnvironment(bundleStorage: BundleStorage, apiUrl: String, socketUrl: String, sentryEnvironment: String): String {
        val filepath: String = bundleStorage.environmentFilepath
        val gson = Gson()

        try {
            val reader = BufferedReader(FileReader(filepath))
            val environmentModel = reader.use { gson.fromJson(it, EnvironmentModel::class.java) }

            val sentryConfig = environmentModel.getSentryConfig()
            sentryConfig?.setEnvironment(sentryEnvironment)

            environmentModel.setApiUrl(apiUrl)
            environmentModel.setSocketServer(socketUrl)
            environmentModel.setConfigUrl("$apiUrl"+"config")
            environmentModel.setSentryConfig(sentryConfig)

            return gson.toJson(environmentModel)
        } catch (e: Exception) {
            // Any exception in the parse-and-update path lands here, so callers still get a string
            // unless the fallback also fails.
            return replacePlaceholders(bundleStorage, apiUrl, socketUrl, sentryEnvironment)
        }
    }

    /**
     * 替换环境文件中的占位符
     */
    private fun replacePlaceholders(
        bundleStorage: BundleStorage,
        apiUrl: String,
        socketUrl: String,
        sentryEnvironment: String
    ): String {
        val envInstaller = EnvironmentInstaller()

        val replacementDict = HashMap<String, String>()
        replacementDict["API_URL"] = apiUrl
        replacementDict["SOCKET_URL"] = socketUrl
        replacementDict["SENTRY_ENVIRONMENT"] = sentryEnvironment

        val environmentContent = envInstaller.fillPlaceholders(bundleStorage.environmentFilepath, replacementDict)

        // Throws NullPointerException if fillPlaceholders returns null.
        return environmentContent!!
    }

}
