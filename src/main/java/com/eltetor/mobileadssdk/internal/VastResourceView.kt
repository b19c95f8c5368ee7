/*
 * Wraps one VAST resource in a full-size child view and forwards its taps and loading errors. The
 * constructor picks the child, wires its touch handler to clickListener and sends its errors to
 * every registered error listener. Web content is built as HTML from the resource type before it
 * is loaded.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.graphics.Point
import android.widget.RelativeLayout

/**
 * Hosts a single VAST resource. A static image gets a native TouchableImageView, and every other resource gets
 * an AdWebView loaded with HTML built by getHtmlResource.
 */
internal abstract class VastResourceView(
    context: Context,
    private val vastResource: AdResource,
    private val clickListener: (String?, Point?) -> Unit
) :
    RelativeLayout(context) {

    /**
     * The list is read when an error fires, not at setup, so listeners added after construction
     * still receive errors; each gets the same message.
     */
    val errorListeners: MutableList<(errorMessage: String) -> Unit> = mutableListOf()

    init {
        val view = if (vastResource.type == AdResource.ResourceType.STATIC_RESOURCE &&
            vastResource.staticResourceType == AdResource.StaticResourceType.IMAGE
        ) {
            TouchableImageView(context, vastResource.resource).apply {
                // Image taps pass no URL, only the touch point. Web view taps pass the URL the web
                // view reports.
                setImageOnTouchListener { xy -> clickListener(null, xy) }
                setErrorListener { message -> errorListeners.forEach { it(message) } }
            }
        } else {
            AdWebView(context).apply {
                setWebViewOnTouchListener { url, xy -> clickListener(url, xy) }
                loadHtmlData(getHtmlResource())

                // The reported value is fixed at 10000 ms in the message.
                setOnLoadTimeoutListener {
                    val error =
                        ErrorMessage.VAST_RESOURCE_LOADING_TIMED_OUT.format(10_000L)
                    errorListeners.forEach { it(error) }
                }
            }
        }

        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(view)
    }

    private fun getHtmlResource(): String {
        // HTML is used as given. A JavaScript static resource becomes a script tag pointing at the
        // resource, and an iframe gets the resource as its source plus its width and height. A
        // non-script static resource yields an empty string.
        return when (vastResource.type) {
            AdResource.ResourceType.HTML_RESOURCE -> vastResource.resource
            AdResource.ResourceType.STATIC_RESOURCE -> {
                vastResource.takeIf { it.staticResourceType == AdResource.StaticResourceType.JAVASCRIPT }
                    ?.let { """<script src="${it.resource}"></script>""" }
            }
            AdResource.ResourceType.IFRAME_RESOURCE -> {
                """<iframe frameborder="0" scrolling="no" 
                    marginheight="0" marginwidth="0" style="border: 0px; margin: 0px;" 
                    width="${vastResource.width}" height="${vastResource.height}" src="${vastResource.resource}"></iframe>""".trimIndent()
            }
        } ?: ""
    }
}
