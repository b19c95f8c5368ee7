/*
 * Holds the Sentry settings nested in the environment JSON; only environment is writable, while
 * version and url keep their parsed values.
 */
package app.environment

import com.google.gson.annotations.SerializedName

data class SentryConfig(

 @SerializedName("environment")
 private var environment: String? = null,

 @SerializedName("version")
 private val version: String? = null,

 @SerializedName("url")
 private val url: String? = null
 ) {

    fun setEnvironment(environment: String?) {
        this.environment = environment
    }
}
