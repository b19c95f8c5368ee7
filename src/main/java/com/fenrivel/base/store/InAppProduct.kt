/*
 * Gson model of one store item, read from the JSON keys id, product, type and optional group.
 */
package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

data class InAppProduct(
    @SerializedName("id") val itemId: String,
    @SerializedName("product") val product: Product,
    @SerializedName("type") val type: String,
    @SerializedName("group") val group: String?
)
