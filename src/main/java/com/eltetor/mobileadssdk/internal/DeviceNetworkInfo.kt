/*
 * Collects device details: a system user agent read once from the JVM "http.agent" property, a
 * WebView user agent that initUserAgent fills lazily and falls back to the system one, and a text
 * label for the active network's transport. The network label comes from NetworkCapabilities on
 * API 23 and above, and from the deprecated NetworkInfo on older devices.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.webkit.WebSettings
import com.eltetor.mobileadssdk.common.SdkLogger

internal object DeviceNetworkInfo {
    /**
     * Evaluated once when the object is first touched; if reading the property throws, a warning
     * is logged and the value is an empty string.
     */
    val systemUserAgent = try {
        System.getProperty("http.agent", "")
    } catch (e: Exception) {
        SdkLogger.warn("BMAS", ErrorMessage.UNABLE_TO_GET_SYSTEM_USER_AGENT.message)
        ""
    }

    /**
     * Volatile so a value written by initUserAgent on one thread is visible to readers on other
     * threads; the private setter means only initUserAgent can change it.
     */
    @Volatile
    var webViewUserAgent = ""
        private set

    fun initUserAgent(context: Context) {
        // Once a non-empty agent is stored, later calls do nothing. If both the WebView lookup and
        // the system fallback give an empty string, the field stays empty and the next call tries
        // again.
        if (webViewUserAgent.isNotEmpty()) {
            return
        }

        webViewUserAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", ErrorMessage.UNABLE_TO_GET_WEB_VIEW_USER_AGENT.message)
            systemUserAgent
        }
    }

    fun getNetworkType(context: Context): String {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val isConnected: Boolean
        val networkType: String

        // The API 23+ branch returns straight from the when expression, so isConnected and
        // networkType are assigned and read only on the older branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return "Unknown"

            // The first matching transport wins, so a network that reports both the WiFi and VPN
            // transports is labelled "WiFi".
            return when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Wired"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB) -> "USB"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "Bluetooth"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> "WiFi_Aware"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> "LoWPAN"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
                else -> "Unknown"
            }
        } else {
            // Deprecated approach for API levels below 23
            @Suppress("DEPRECATION")
            val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return "Unknown"

            // A network that exists but is not connected ends with "Unknown" in the final return,
            // whatever its type.
            isConnected = activeNetworkInfo.isConnected

            @Suppress("DEPRECATION")
            networkType = when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> "WiFi"
                ConnectivityManager.TYPE_MOBILE -> "Cellular"
                ConnectivityManager.TYPE_BLUETOOTH -> "Bluetooth"
                ConnectivityManager.TYPE_ETHERNET -> "Wired"
                ConnectivityManager.TYPE_VPN -> "VPN"
                else -> "Unknown"
            }
        }

        // If there is no connectivity, return "Unknown"
        return if (isConnected) networkType else "Unknown"
    }

}
