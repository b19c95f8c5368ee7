/*
 * Checks on every call whether the device's active network is connected.
 */
package app.utils.network

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {

    /** Whether the active network is connected. */
    @JvmStatic
    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the chain yields null, so the result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
