/*
 * Sizes and places a VAST icon inside a RelativeLayout from its resource's width, height and x/y
 * positions. A numeric position is a dp offset, while a keyword or a missing value picks a parent
 * edge. Every top offset also carries a fixed 75 dp base margin.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout

/**
 * The lint check is suppressed because the view has only this custom constructor, so it can only
 * be created in code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
internal class VastIconView(
    context: Context,
    iconResource: IconResource,
    clickListener: StringPointForwarder
) : VastResourceView(context, iconResource, clickListener) {
    init {
        // fix width and height
        val layoutParams = RelativeLayout.LayoutParams(
            DimensionUtil.dpToPx(iconResource.width),
            DimensionUtil.dpToPx(iconResource.height)
        )
        // fix horizontal margin
        val left = iconResource.xPosition?.toIntOrNull()
        // For example, xPosition "12" gives a left margin of dpToPx(12). "right" aligns to the
        // parent's right edge, and null, "left" or any other text aligns left.
        if (left != null) {
            layoutParams.leftMargin = DimensionUtil.dpToPx(left)
        } else if (iconResource.xPosition == "right") {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        val baseTopMargin = DimensionUtil.dpToPx(75)

        // fix vertical margin
        val top = iconResource.yPosition?.toIntOrNull()
        if (top != null) {
            // For example, yPosition "20" gives a top margin of dpToPx(20) plus dpToPx(75), about
            // 95 dp.
            layoutParams.topMargin = DimensionUtil.dpToPx(top) + baseTopMargin // add base margin to top
        } else if (iconResource.yPosition == "top") {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.topMargin = baseTopMargin // add base margin to top
        } else {
            // Bottom alignment gets no base margin, so a bottom-placed icon sits on the parent's
            // bottom edge.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

        // This replaces any layout params the superclass may have set.
        this.layoutParams = layoutParams
    }
}
