/*
 * Gson model of a product price: the amount in micros and as a double, display text and currency.
 */
package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

data class ProductPrice(
    @SerializedName("priceMicros") val priceMicros: Long,
    @SerializedName("formattedPrice") val formattedPrice: String,
    @SerializedName("price") val price: Double,
    @SerializedName("currency") val currency: String
)
