package com.eltetor.mobileadssdk.internal

/**
 * Utility used for converting between dp and pixels.
 */
internal object DimensionUtil {

    /**
     * Adding 0.5 rounds to the nearest pixel, e.g. density 2.625 and 10dp give 26px.
     */
    fun dpToPx(dp: Int): Int = (EltetorInternal.applicationContext.resources.displayMetrics.density * dp + 0.5f).toInt()

    /**
     * A pixel value as macro text, e.g. 1080 gives "1080".
     */
    fun format(px: Int): String = px.toString()

    fun pxToDp(px: Int): Int = (px / EltetorInternal.applicationContext.resources.displayMetrics.density + 0.5f).toInt()
}
