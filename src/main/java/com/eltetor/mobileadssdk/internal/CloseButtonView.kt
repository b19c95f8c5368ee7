/*
 * A close button pinned to the parent's top-left with 25dp padding, holding an icon that starts
 * gone and a text label with the same 25dp size. Clicks are ignored until a caller sets
 * isCloseEnabled. Once enabled, a click calls closeClickListener, hides the button and fades it
 * back in. isAnimating keeps the listener from firing again during that cycle.
 */
package com.eltetor.mobileadssdk.internal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.eltetor.mobileadssdk.AdResources

@SuppressLint("ViewConstructor")
internal class CloseButtonView(context: Context, val closeClickListener: () -> Unit) : RelativeLayout(context) {

    val closeIcon = ImageView(context)
    val labelView = TextView(context)
    /**
     * True from an accepted click until the fade-in animation ends.
     */
    private var isAnimating = false
    /**
     * While false, clicks do nothing at all, including the fade.
     */
    var isCloseEnabled = false

    init {

        // The same params object is shared by the icon and the label.
        val params = LayoutParams(
            DimensionUtil.dpToPx(25),
            DimensionUtil.dpToPx(25)
        )
        closeIcon.layoutParams = params
        closeIcon.visibility = GONE
        closeIcon.setImageResource(AdResources.CLOSE_ICON)
        closeIcon.contentDescription = "Close button"

        labelView.layoutParams = params
        labelView.setTextColor(Color.WHITE)
        labelView.textSize = 17f
        labelView.gravity = Gravity.CENTER
        labelView.setBackgroundResource(AdResources.CLOSE_BACKGROUND)

        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(ALIGN_PARENT_TOP)
            addRule(ALIGN_PARENT_LEFT)
        }
        gravity = Gravity.CENTER
        val padding = DimensionUtil.dpToPx(25)
        setPadding(padding, padding, padding, padding)

        addView(closeIcon)
        addView(labelView)

        // For example, a click at t=0 calls the listener and sets alpha to 0. The fade starts at
        // 1000 ms and ends at 1500 ms, clearing isAnimating. A second click before then skips the
        // listener but still resets alpha and schedules another fade.
        setOnClickListener {
            if (isCloseEnabled) {
                if (!isAnimating) closeClickListener()
                isAnimating = true

                // Hide the button briefly, then fade it back in
                it.alpha = 0.0f
                Handler(Looper.getMainLooper()).postDelayed({
                    it.animate()
                        .alpha(1.0f)
                        .setDuration(500)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                isAnimating = false
                            }
                        })
                }, 1000)
            }
        }
    }
}
