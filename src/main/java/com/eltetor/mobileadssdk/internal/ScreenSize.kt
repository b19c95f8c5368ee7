package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

internal object ScreenSize {
    private val screenHeight: Int
    private val screenWidth: Int

    /**
     * The dimensions are read once, on first access to ScreenSize, which requires
     * EltetorInternal.applicationContext to be set. Later rotation or resizing does not update them.
     */
    init {
        val wm = EltetorInternal.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = wm.currentWindowMetrics
            val bounds = windowMetrics.bounds
            screenHeight = bounds.height()
            screenWidth = bounds.width()
        } else {
            val displayMetrics = DisplayMetrics()
            // getRealMetrics gives the full display size, including areas such as system bars.
            wm.defaultDisplay.getRealMetrics(displayMetrics)
            screenHeight = displayMetrics.heightPixels
            screenWidth = displayMetrics.widthPixels
        }
    }

    /**
     * The sides of the size captured at initialization, whatever the orientation.
     */
    fun getLongerSide() : Int = maxOf(this.screenWidth, this.screenHeight)
    fun getShorterSide() : Int = minOf(this.screenWidth, this.screenHeight)
}
