package com.eltetor.mobileadssdk

import android.content.Context
import androidx.annotation.Size
import com.eltetor.mobileadssdk.internal.EltetorInternal

/**
 * Entry point for the Eltetor Mobile Ads SDK.
 */
object EltetorMobileAds {
    enum class InitializationStatus {
        /**
         * The SDK is being initialized.
         */
        INITIALIZING,

        /**
         * The SDK has been initialized successfully.
         */
        INITIALIZED_SUCCESS,

        /**
         * The SDK failed to initialize.
         */
        INITIALIZED_FAILURE
    }

    /**
     * Receives the result of the SDK initialization.
     */
    fun interface InitializationListener {
        /**
         * message may be null, so handlers must not assume text accompanies any status.
         */
        fun onInitialized(initializationStatus: InitializationStatus, message: String?)
    }

    /**
     * Initializes the Eltetor Mobile Ads SDK with the given API key and adapter options.
     */
    @JvmStatic
    fun initializeSdk(
        context: Context,
        @Size(min = 36, max = 36)
        apiKey: String,
        adapterVersion: String,
        adapterName: String,
        listener: InitializationListener?
    ) {
        // The @Size bound asks for exactly 36 characters but is only a lint check; nothing here
        // validates apiKey before handing it on. A null listener is passed through as is.
        EltetorInternal.initialize(
            context,
            apiKey,
            adapterVersion,
            adapterName,
            listener
        )
    }

    /**
     * Initializes the Eltetor Mobile Ads SDK like [initializeSdk] and reports the result
     * to [onComplete].
     */
    @JvmStatic
    fun initializeSdkWithCallback(
        context: Context,
        @Size(min = 36, max = 36)
        apiKey: String,
        adapterVersion: String,
        adapterName: String,
        onComplete: (InitializationStatus, String?) -> Unit
    ) {
        // Wraps the Kotlin function in an InitializationListener so both entry points share one
        // initialization path; status and message are forwarded unchanged.
        this.initializeSdk(context, apiKey, adapterVersion, adapterName, object : InitializationListener {
            override fun onInitialized(initializationStatus: InitializationStatus, message: String?) {
                onComplete(initializationStatus, message)
            }
        })
    }

    /**
     * Get the version of the Eltetor Mobile ads SDK as a String.
     */
    @JvmStatic
    fun getVersion() : String {
        // Hard-coded; DataDogProvider logs the same version literal at startup, so change both
        // together.
        return "2.0.0"
    }
}
