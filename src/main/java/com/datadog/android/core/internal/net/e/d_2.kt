package com.datadog.android.core.internal.net.e

import android.content.Context
import com.datadog.android.core.model.NetworkInfo

/**
 * Supplies NetworkInfo; f_2 implements it with no-op context methods.
 */
interface d_2 {

    fun a(context: Context)

    fun b(context: Context)

    fun d(): NetworkInfo
}
