/*
 * Shows a mute toggle as two stacked icons, of which only one is visible at a time. A tap on the
 * layout flips the muted flag, tells the listener the new value, and swaps which icon is shown.
 * The layout pins itself to the bottom-left corner of a RelativeLayout parent with 20dp padding on
 * every side.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.eltetor.mobileadssdk.AdResources

/**
 * The class has only a code constructor taking the listener, so it has no constructor for XML
 * inflation.
 */
@SuppressLint("ViewConstructor")
internal class MuteButtonLayout(
    context: Context,
    private val onMuteChanged: MuteStateListener
) : RelativeLayout(context) {

    private val soundOnIcon: ImageView = ImageView(context)
    private val soundOffIcon: ImageView = ImageView(context)
    /**
     * Starts as the device is, muted or not, and the icons show that state.
     */
    private var muted: Boolean = VolumeObserver.isDeviceMuted()

    private fun toggleMute(view: View) {
        // The listener is called with the new value before the icons change. For example, starting
        // unmuted, a tap sends true and then shows the sound-off icon.
        muted = !muted
        onMuteChanged(muted)
        if (muted) {
            soundOnIcon.visibility = GONE
            soundOffIcon.visibility = VISIBLE
        } else {
            soundOnIcon.visibility = VISIBLE
            soundOffIcon.visibility = if (muted) VISIBLE else GONE
        }
    }

    init {
        // Both icons share one 20dp square LayoutParams instance. Each icon starts visible or gone
        // from the initial muted value, so exactly one of them is shown.
        LayoutParams(DimensionUtil.dpToPx(20), DimensionUtil.dpToPx(20)).also {
            soundOnIcon.layoutParams = it
            soundOnIcon.setImageResource(AdResources.soundOn)
            soundOnIcon.contentDescription = "Mute/Unmute button"
            soundOnIcon.visibility = if (muted) GONE else VISIBLE
            soundOffIcon.layoutParams = it
            soundOffIcon.setImageResource(AdResources.soundOff)
            soundOffIcon.visibility = if (muted) VISIBLE else GONE
            soundOffIcon.contentDescription = "Mute/Unmute button"
        }
        // These params place this layout inside its parent. The alignment rules only take effect
        // when that parent is a RelativeLayout.
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            addRule(ALIGN_PARENT_LEFT)
        }.also { layoutParams ->
            gravity = Gravity.CENTER
            // The padding lies inside the clickable layout, so the tap target is about 60dp square
            // around the 20dp icon.
            DimensionUtil.dpToPx(20).also { setPadding(it, it, it, it) }
            addView(soundOnIcon)
            addView(soundOffIcon)
            setLayoutParams(layoutParams)
            // Clicks land on the whole layout, not on the individual icons.
            setOnClickListener { toggleMute(it) }
        }
    }
}
