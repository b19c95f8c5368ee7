/*
 * Lists the banner sizes a caller can pass to createBanner.
 */
package com.fenrivel.external.ads.core

enum class AdsSizes {
    SMART,
    RECTANGLE,
}
