package app.core.common.system

import android.content.Context
import app.logging.logContextMessage

/**
 * Sends secure traffic through the device's HTTP proxy too: Java networking takes only
 * http.proxyHost for plain HTTP, HTTPS needs https.proxyHost.
 */
class ProxyConfigurator {

    fun configure(context: Context) {
        val host = System.getProperty("http.proxyHost") ?: return
        val port = System.getProperty("http.proxyPort") ?: "80"
        System.setProperty("https.proxyHost", host)
        System.setProperty("https.proxyPort", port)
        context.logContextMessage("Proxy set to $host:$port")
    }
}
