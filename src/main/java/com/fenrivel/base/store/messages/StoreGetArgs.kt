package com.fenrivel.base.store.messages

import com.fenrivel.base.store.InAppProduct
import com.google.gson.annotations.SerializedName

/**
 * Args of the store's "get" action: the items whose products are listed.
 */
data class StoreGetArgs(@SerializedName("productIds") val productIds: List<InAppProduct>)
