/*
 * Sizes a companion ad view centered in its parent, computing its dimensions at construction and
 * again whenever the device orientation changes. computeCompanionSize treats the screen's long
 * side as width and its short side as height.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.widget.RelativeLayout
import kotlin.math.max

@SuppressLint("ViewConstructor")
internal class CompanionAdView(context: Context,
                               private val companionResource: CompanionResource,
                               clickListenerAdapter: ClickListenerAdapter)
    : VastResourceView(context, companionResource, clickListenerAdapter) {
    
    /**
     * Last seen orientation, starting at 0, so the first change to a defined orientation
     * recomputes the size.
     */
    var orientation = 0

    init {
        val size: ViewSize = computeCompanionSize()
        val layoutParams = RelativeLayout.LayoutParams(size.width, size.height).apply{
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        this.layoutParams =
            layoutParams
    }

    // Scales IFrame and JavaScript companions to fit the screen while keeping their aspect ratio;
    // other resource types take the full screen size.
    fun computeCompanionSize(): ViewSize {
        val screenHeight = ScreenSize.getShorterSide()
        val screenWidth = ScreenSize.getLongerSide()
        val adWidth = screenWidth
        var adHeight = screenHeight

        val size = ViewSize(adWidth, adHeight)
        if (companionResource.type == AdResource.ResourceType.IFRAME_RESOURCE ||
            (companionResource.type == AdResource.ResourceType.STATIC_RESOURCE &&
                    companionResource.staticResourceType == AdResource.StaticResourceType.JAVASCRIPT )){
            // Dividing by the larger ratio fits both sides inside the screen. For a 600x500
            // resource on a 2000x1000 screen the factor is max(0.3, 0.5) = 0.5, giving 1200x1000.
            // Adding 0.5 before truncation rounds to the nearest pixel.
            val scaleFactor = max( companionResource.width.toFloat() / screenWidth,
                companionResource.height.toFloat() / screenHeight )
            size.width = (companionResource.width / scaleFactor + 0.5f).toInt()
            size.height = (companionResource.height / scaleFactor + 0.5f).toInt()
        }
        return size
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only re-layout when the orientation actually changed
        if (newConfig?.orientation == orientation) return
        orientation = newConfig!!.orientation

        val size = computeCompanionSize()
        val layoutParams = layoutParams
        layoutParams?.width = size.width
        layoutParams?.height = size.height
    }
}
