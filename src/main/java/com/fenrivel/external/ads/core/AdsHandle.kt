package com.fenrivel.external.ads.core

/**
 * Marker interface with no members; passed to AdsProvider.setAdsListener.
 */
interface AdsHandle
