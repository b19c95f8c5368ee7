/*
 * Holds VAST ads per unit id, each tied by a weak reference to the AdController that stored it,
 * and hands an ad back out only once that controller has been garbage-collected. Both methods lock
 * the map itself.
 */
package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.SdkLogger
import java.lang.ref.WeakReference

internal object AdCache {
    /**
     * Any code that reads or changes this map directly must synchronize on it as well, and a
     * unit's list stays in the map even after it is emptied.
     */
    val adsByUnitId: LinkedHashMap<String, ArrayList<CacheEntry>> = linkedMapOf()

    fun popUnusedAd(unitId: String): VastAdData? {
        synchronized(adsByUnitId) {
            val adList = adsByUnitId[unitId]
            // Reuse the first cached ad whose owner has already been garbage-collected
            val unused = adList?.firstOrNull { it.adData is VastAdData && it.parentRef.get() == null }
            if (unused != null && adList != null) {
                adList.remove(unused)
            }
            val result = unused?.adData
            SdkLogger.debug("BMAS:CACHE_MANAGER", "popUnusedAd unitId: $unitId, is adData returned: ${result != null}")
            return result
        }
    }

    fun putAd(unitId: String, adData: VastAdData, parentObj: AdController) {
        synchronized(adsByUnitId) {
            SdkLogger.debug("BMAS:CACHE_MANAGER", "putAd unitId: $unitId, adIdentifier: ${adData.adIdentifier}")
            if (adsByUnitId[unitId] == null) adsByUnitId[unitId] = arrayListOf()
            adsByUnitId[unitId]?.add(CacheEntry(WeakReference(parentObj), adData))
        }
    }

    class CacheEntry(val parentRef: WeakReference<*>, val adData: VastAdData)
}
