/*
 * Holds process-wide SDK state and runs start-up. initialize stores the context, API key and
 * adapter fields synchronously, configures logging once, reports INITIALIZING, and then continues
 * on a background coroutine. That coroutine gathers device facts into a DeviceInfo and posts them,
 * with app and adapter data, to initUrl. On a usable config it sets initialized, the Timeouts and
 * the OMSDK flag before reporting success on the main thread. Every failure path goes through
 * handleInitFailure, and device and aaid are assigned only inside the coroutine, so reading them
 * before that point throws.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.Size
import androidx.media3.exoplayer.offline.DownloadService
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE
import com.eltetor.mobileadssdk.EltetorMobileAds.InitializationStatus.INITIALIZED_SUCCESS
import com.eltetor.mobileadssdk.EltetorMobileAds.InitializationStatus.INITIALIZING
import com.eltetor.mobileadssdk.common.SdkLogger
import com.eltetor.mobileadssdk.player.EltetorDownloadService
import com.google.android.gms.security.ProviderInstaller
import java.util.Locale
import javax.net.ssl.SSLContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object EltetorInternal {

    /**
     * Set true only after a 200 response whose config allows continuing; resetTimeouts sets it
     * back to false on any failure.
     */
    var initialized = false

    lateinit var appName: String

    lateinit var appBundle: String

    lateinit var adapterVersion: String

    lateinit var adapterName: String

    /**
     * Assigned at the start of initialize; reading it before initialize has ever run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context
        private set

    lateinit var aaid: String
        private set

    /**
     * Built on the background coroutine after the TLS setup and the advertising-id lookup, so it
     * stays uninitialized for a while after initialize has returned.
     */
    internal lateinit var device: DeviceInfo

    /**
     * Overwritten by the init response's omsdkEnabled; here it decides whether OMID activation
     * runs after a successful init.
     */
    var omsdkEnabled = true

    /**
     * Where the SDK sends its init and ad requests. A host may point them at another server, as the
     * tests and the example do with the local ad server stand-in.
     */
    @JvmField
    var initUrl = "https://server.eltetor.com/mediation-adapter/init"

    @JvmField
    var adRequestUrl = "https://server.adsdk.example/vast/ad"

    var limitAdTracking = false

    /**
     * Guards the system-property checks so they run only on the first initialize call in the
     * process, even if initialize is called again.
     */
    private var debugLogConfigured = false

    fun initialize(
        context: Context,
        @Size(min = 36, max = 36)
        apiKey: String,
        adapterVersion: String,
        adapterName: String,
        initializationListener: EltetorMobileAds.InitializationListener?
    ) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // retained by this object.
        applicationContext = context.applicationContext
        appBundle = context.packageName

        DeviceNetworkInfo.initUserAgent(context)

        HttpClient.apiKey = apiKey
        this.adapterVersion = adapterVersion
        this.adapterName = adapterName

        try {
            // Any Throwable is caught so a missing label never aborts init; appName then becomes
            // empty.
            appName = context.packageManager.getApplicationLabel(context.applicationInfo).toString()
        } catch (e: Throwable) {
            appName = ""
            SdkLogger.debug("BMAS", "Couldn't read app name", e)
        }

        SdkLogger.init(applicationContext)

        // Verbose is checked after debug, so when both properties are "1" the final minimum level
        // is Log.VERBOSE.
        if (!debugLogConfigured) {
            // Check for debug flag
            if (SystemPropertyReader.readSystemProperty("bmas.debug") == "1") {
                SdkLogger.debug("BMAS", "Sys Prop should log debug: true")
                SdkLogger.setMinLevel(Log.DEBUG)
            } else {
                SdkLogger.debug("BMAS", "Sys Prop should log debug: false")
            }

            // Check for verbose flag
            if (SystemPropertyReader.readSystemProperty("bmas.verbose") == "1") {
                SdkLogger.debug("BMAS", "Sys Prop should log verbose: true")
                SdkLogger.setMinLevel(Log.VERBOSE)
            } else {
                SdkLogger.debug("BMAS", "Sys Prop should log verbose: false")
            }

            debugLogConfigured = true
        }

        SdkLogger.info("BMAS", "Initializing EltetorMobileAds 2.0.0 ...")

        // INITIALIZING is reported synchronously on the caller's thread before any network work;
        // the final status arrives later on the main thread.
        initializationListener?.onInitialized(INITIALIZING, null)
        DownloadService.start(context, EltetorDownloadService::class.java)

        // initialize returns as soon as this coroutine is launched, and everything below runs on
        // Dispatchers.Default.
        CoroutineScope(Dispatchers.Default).launch {
            // Failures in the provider install or the TLS setup are printed and ignored, so init
            // still goes on to the request.
            try {
                // Try to install the latest version of the Google Play Services security provider
                ProviderInstaller.installIfNeeded(context)
                val sslContext = SSLContext.getInstance("TLSv1.2")
                sslContext.init(null, null, null)
                sslContext.createSSLEngine()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SdkLogger.debug("BMAS", "ABIs: ${Build.SUPPORTED_ABIS.joinToString()}")
            }

            aaid = getAdvertisingId()
            limitAdTracking = aaid == "00000000-0000-0000-0000-000000000000"

            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val osVersion = Build.VERSION.SDK_INT.toString()
            val language = Locale.getDefault().language
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Falls back to "Unknown" only when the operator name is null, not when it is empty.
            val carrier = telephonyManager.networkOperatorName ?: "Unknown"
            val networkType = DeviceNetworkInfo.getNetworkType(context)
            val httpUserAgent = DeviceNetworkInfo.webViewUserAgent

            // Stored in the shared device field before the request, so it stays set even when init
            // later fails.
            device = DeviceInfo(
                manufacturer = manufacturer,
                model = model,
                osVersion = osVersion,
                language = language,
                carrier = carrier,
                connectionType = networkType,
                userAgent = httpUserAgent,
                advertisingId = aaid,
                width = ScreenSize.getShorterSide(),
                height = ScreenSize.getLongerSide()
            )

            val appVersion = getAppVersion(context)

            val adapterInfo = AdapterInfo(
                adapterVersion = adapterVersion,
                adapterName = adapterName,
                appVersion = appVersion,
                appBundle = appBundle,
                device = device
            )

            try {
                // SdkConfigMapper turns the response into result.data; anything thrown here lands
                // in the outer catch and is reported as a failure.
                val result = HttpClient.makePostRequest(
                    url = initUrl,
                    body = adapterInfo,
                    mapper = SdkConfigMapper
                )

                val statusCode = result.code
                val statusMessage = result.message

                // Only 200 counts as success; any other code, including other 2xx codes, goes to
                // the failure branch.
                if (statusCode == 200) {
                    val sdkConfig = result.data
                    // A 200 with no parsed config, or with canContinue false, is still a failure;
                    // in the first case the message shows canContinue as null.
                    if (sdkConfig != null && sdkConfig.canContinue) {
                        SdkLogger.info("BMAS", "EltetorMobileAds successfully initialized")
                        initialized = true

                        // Each value is normalised by resolveTimeout, e.g. 0 becomes 15000, -1
                        // becomes Int.MAX_VALUE and 8000 stays 8000.
                        Timeouts.connectTimeout = sdkConfig.loadTimeout.resolveTimeout()
                        Timeouts.writeTimeout = sdkConfig.maxTimeout.resolveTimeout()
                        Timeouts.readTimeout = sdkConfig.readTimeout.resolveTimeout()
                        omsdkEnabled = sdkConfig.omsdkEnabled

                        SdkLogger.setLogLevel(sdkConfig.datadogLevel)

                        // initialized and the timeouts are already set before the listener hears
                        // of success, and OMID activation runs on the main thread just before that
                        // callback.
                        withContext(Dispatchers.Main) {
                            if (omsdkEnabled) {
                                // Activate the viewability measurement SDK once
                                OmidActivation.instance.activate(context.applicationContext)
                            }

                            initializationListener?.onInitialized(INITIALIZED_SUCCESS, null)
                        }
                    } else {
                        val message = "Initialization failed. Response code: $statusCode; " +
                                "Message: $statusMessage; CanContinue: ${sdkConfig?.canContinue}"

                        handleInitFailure(initializationListener, message)
                        SdkLogger.info("BMAS", message)
                    }
                } else {
                    val message = "Initialization failed. Response code: $statusCode; Message: $statusMessage;"

                    handleInitFailure(initializationListener, message)

                    // Codes are grouped by hundreds: 100–399 log as a warning, while anything else
                    // (404 gives 4, 500 gives 5, and a code below 100 gives 0) logs as an error.
                    if (statusCode / 100 < 1 || statusCode / 100 > 3) {
                        SdkLogger.error("BMAS", message)
                    } else {
                        SdkLogger.warn("BMAS", message)
                    }
                }
            } catch (e: Exception) {
                // Covers exceptions from the request and the mapper; the text reads "null" when
                // the exception carries no message.
                val message = "Initialization failed: ${e.message}"

                handleInitFailure(initializationListener, message)
                SdkLogger.error("BMAS", message)
            }
        }
    }

    /**
     * Uses the PackageInfoFlags overload from API 33 on and the int-flag overload below it; a null
     * versionName or any thrown error yields an empty string.
     */
    fun getAppVersion(context: Context): String {
        try {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager
                    .getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
                    .versionName ?: ""
            } else {
                context.packageManager
                    .getPackageInfo(context.packageName, 0)
                    .versionName ?: ""
            }
        } catch (e: Throwable) {
            SdkLogger.error("BMAS", ErrorMessage.COULD_NOT_GET_APP_VERSION.message, e)
        }

        return ""
    }

    /**
     * Maps a timeout value from the init response to milliseconds.
     */
    private fun Int.resolveTimeout(): Int {
        // Positive values pass through unchanged, with no upper bound applied.
        return when {
            this < -1 -> 15_000 // we treat the negative values as default of 15s
            this == -1 -> Int.MAX_VALUE // we treat -1 as "no timeout" and we resolve it to the maximum timeout possible
            this == 0 -> 15_000 // we treat the 0 value as default of 15s
            else -> this // otherwise we use the value received in the response
        }
    }

    /**
     * Restores the same 15000 ms defaults that resolveTimeout falls back to, so a failed re-init
     * drops any timeouts set by an earlier success.
     */
    private fun resetTimeouts() {
        initialized = false

        Timeouts.connectTimeout = 15_000
        Timeouts.writeTimeout = 15_000
        Timeouts.readTimeout = 15_000
    }

    /**
     * Called from the background coroutine; the listener is told on the main thread first, and the
     * reset runs only after that callback returns.
     */
    private suspend fun handleInitFailure(listener: EltetorMobileAds.InitializationListener?, message: String) {
        withContext(Dispatchers.Main) {
            listener?.onInitialized(INITIALIZED_FAILURE, message)
        }
        resetTimeouts()
    }
}
