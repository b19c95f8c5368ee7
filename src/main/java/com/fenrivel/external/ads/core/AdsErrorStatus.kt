/*
 * Names ad failure kinds; each constant's string is returned by toString and matched by get.
 */
package com.fenrivel.external.ads.core

enum class AdsErrorStatus(private val value: String) {
    NoConnection("noConnection"),
    NoAdsToShow("noAdsToShow"),
    GenericError("genericError");

    override fun toString() = value

    operator fun get(value: String): AdsErrorStatus {
        // Throws NoSuchElementException when no constant's value matches.
        return values().first { it.value == value }
    }
}
