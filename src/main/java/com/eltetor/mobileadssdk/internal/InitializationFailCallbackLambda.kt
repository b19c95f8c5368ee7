/*
 * Holds a failure report until run() is called, then passes INITIALIZED_FAILURE and the stored
 * message to the listener; nothing happens when the listener is null.
 */
package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.EltetorMobileAds

internal class InitializationFailCallbackLambda(
    private val callback: EltetorMobileAds.InitializationListener?,
    private val errorMessage: String?,
) {
    fun run() {
        this.callback?.onInitialized(EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE, this.errorMessage)
    }
}
