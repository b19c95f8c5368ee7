package com.datadog.android.core.internal.net.e

import android.content.Context
import com.datadog.android.core.model.NetworkInfo

/**
 * Supplies NetworkInfo; NoOpNetworkInfoProvider implements it with no-op context methods.
 */
interface NetworkInfoProvider {

    fun a(context: Context)

    fun b(context: Context)

    fun d(): NetworkInfo
}
