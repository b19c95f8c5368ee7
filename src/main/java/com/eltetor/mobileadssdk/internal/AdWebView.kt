/*
 * Provides a WebView for ad HTML with JavaScript, DOM storage and media autoplay enabled and zoom
 * and scrollbars disabled. Content enters through loadHtmlData, which starts a load timeout that
 * ForwardingWebViewClient cancels in onPageFinished. Link taps go to urlClickListener and never
 * navigate the view itself. Clients added through addWebViewClient receive forwarded finished-page
 * callbacks and, on API 24 and up, the override callbacks, in the order they were added.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.eltetor.mobileadssdk.common.SdkLogger

@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility", "ViewConstructor")

internal open class AdWebView(context: Context) : WebView(context) {
    /**
     * Set to true on each intercepted navigation and reset to false 200 ms later by
     * clearRedirectRunnable.
     */
    var redirecting = false
    val baseUrl = "https://cdn.adsdk.example/"
    private val mainHandler = Handler(Looper.getMainLooper())
    var urlClickListener: (String?, Point?) -> Unit = { _, _ -> }
    private val webViewClients = ArrayList<WebViewClient>()
    private val clearRedirectRunnable = Runnable { redirecting = false }

    // Reports pages that do not finish loading in time
    private var onLoadTimeout: () -> Unit = {}
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val timeoutRunnable: Runnable = Runnable { onLoadTimeout() }
    private val loadTimeoutMs = 10_000L

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.setSupportZoom(false)
        settings.mediaPlaybackRequiresUserGesture = false
        webViewClient = ForwardingWebViewClient()
        webChromeClient = ConsoleWebChromeClient()

        val gestureDetector = createActionDetector(context, ClickPointHandler(this))
        // Don't consume the event, just observe
        setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event); false }
    }
    
    inner class ForwardingWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // Remove the pending timeout callback
            timeoutHandler.removeCallbacks(timeoutRunnable)
            webViewClients.forEach { it.onPageFinished(view, url) }
        }
        
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            redirecting = true
            mainHandler.postDelayed(clearRedirectRunnable, 200L)
            urlClickListener(request?.url?.toString(), null)
            // Added clients get this call only on API 24 and above; on older versions only
            // urlClickListener sees the URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                webViewClients.forEach { it.shouldOverrideUrlLoading(view, request) }
            // Returning true cancels the WebView's own navigation, so the URL reaches only
            // urlClickListener and the added clients, whose return values are ignored.
            return true
        }
    }
    
    inner class ConsoleWebChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            consoleMessage?.let {
                // Messages mentioning the default video poster are dropped; of the rest, only
                // ERROR and WARNING levels are logged.
                if (!it.message()
                        .contains("android-webview-video-poster:default_video_poster")
                ) {
                    if (it.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
                        SdkLogger.error(
                            "BMAS:WEB_VIEW",
                            "JS ${it.messageLevel()} ${it.message()}; " +
                                    "LineNumber: ${it.lineNumber()}; SourceID: ${it.sourceId()}"
                        )
                    else if (it.messageLevel() == ConsoleMessage.MessageLevel.WARNING)
                        SdkLogger.warn(
                            "BMAS:WEB_VIEW",
                            "JS ${it.messageLevel()} ${it.message()}; " +
                                    "LineNumber: ${it.lineNumber()}; SourceID: ${it.sourceId()}"
                        )
                }
            }
            return super.onConsoleMessage(consoleMessage)
        }

        /**
         * A 10x10 transparent bitmap replaces the default poster image the WebView shows before a
         * video plays.
         */
        override fun getDefaultVideoPoster(): Bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    fun addWebViewClient(webViewClient: WebViewClient) {
        webViewClients.add(webViewClient)
    }

    /**
     * The base URL sets the document origin used for relative links and scripts. If onPageFinished
     * has not run within loadTimeoutMs (10 s), timeoutRunnable calls the listener set through
     * setOnLoadTimeoutListener.
     */
    fun loadHtmlData(data: String) {
        loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null)
        // Apply the load timeout
        timeoutHandler.postDelayed(timeoutRunnable, loadTimeoutMs)
    }

    /**
     * Replaces any earlier listener, so only the latest one runs when a load times out.
     */
    fun setOnLoadTimeoutListener(listener: () -> Unit) {
        onLoadTimeout = listener
    }

    /**
     * This sets urlClickListener, which receives navigated URLs with a null point.
     */
    fun setWebViewOnTouchListener(listener: (String?, Point?) -> Unit) {
        urlClickListener = listener
    }
}
