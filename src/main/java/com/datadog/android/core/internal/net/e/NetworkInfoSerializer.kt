/*
 * Serializes a NetworkInfo to a String through its g() and r() calls.
 */
package com.datadog.android.core.internal.net.e

import com.datadog.android.core.model.NetworkInfo
import com.datadog.android.d.a.f.j

class NetworkInfoSerializer :
    j<NetworkInfo> {
    override fun b(model: NetworkInfo): String {
        return model.g().r().toString()
    }
}
