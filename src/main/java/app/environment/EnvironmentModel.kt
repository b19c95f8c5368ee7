/*
 * Gson maps the environment file onto this model through its private fields. Only configUrl,
 * apiUrl, sentryConfig and socketServer are mutable and have setters, so game, aspectRatio and
 * buildNumber pass through serialization unchanged. EnvironmentManager calls the setters between
 * parsing and toJson.
 */
package app.environment

import com.google.gson.annotations.SerializedName

data class EnvironmentModel(
 @SerializedName("configUrl")
 private var configUrl: String? = null,

 @SerializedName("game")
 private val game: String? = null,

 @SerializedName("apiUrl")
 private var apiUrl: String? = null,

 @SerializedName("sentryConfig")
 private var sentryConfig: SentryConfig? = null,

 @SerializedName("aspectRatio")
 private val aspectRatio: AspectRatio? = null,

 @SerializedName("buildNumber")
 private val buildNumber: String? = null,

 @SerializedName("socketServer")
 private var socketServer: String? = null

) {
    /**
     * Returns the instance held in the field, so setting its environment changes this model
     * directly.
     */
    fun getSentryConfig(): SentryConfig? {
        return sentryConfig
    }

    fun setApiUrl(apiUrl: String?) {
        this.apiUrl = apiUrl
    }

    fun setConfigUrl(configUrl: String?) {
        this.configUrl = configUrl
    }

    fun setSentryConfig(sentryConfig: SentryConfig?) {
        this.sentryConfig = sentryConfig
    }

    fun setSocketServer(socketServer: String?) {
        this.socketServer = socketServer
    }
}
