/*
 * Implements NetworkInfoProvider with context methods that do nothing and a d() that returns a new
 * default NetworkInfo on each call.
 */
package com.datadog.android.core.internal.net.e

import android.content.Context
import com.datadog.android.core.model.NetworkInfo

class NoOpNetworkInfoProvider : NetworkInfoProvider {

    override fun a(context: Context) {
        // do nothing
    }

    override fun b(context: Context) {
        // do nothing
    }

    override fun d(): NetworkInfo {
        return NetworkInfo()
    }
}
