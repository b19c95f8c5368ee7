/*
 * Converts Play Billing price data into ProductPrice. It keeps the raw micros, the store-formatted
 * string, the currency code and a decimal price equal to micros divided by one million.
 */
package com.fenrivel.base.store.extensions

import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.store.ProductPrice

internal fun fromOffer(offer: ProductDetails.SubscriptionOfferDetails): ProductPrice {
    // Only the first pricing phase is used, so an offer whose first phase is a trial or intro
    // price reports that phase's price.
    val firstPricingPhase = offer.pricingPhases.pricingPhaseList.first()
    val priceAmountMicros = firstPricingPhase?.priceAmountMicros ?: 0L
    val formattedPrice = offer.pricingPhases.pricingPhaseList.first().formattedPrice
    val currency = firstPricingPhase?.priceCurrencyCode.orEmpty()
    return ProductPrice(
        priceMicros = priceAmountMicros,
        formattedPrice = formattedPrice,
        price = (priceAmountMicros.toDouble() / 1000000.0),
        currency = currency
    )
}

internal fun fromProduct(product: ProductDetails): ProductPrice {
    val oneTimeOffer = product.oneTimePurchaseOfferDetails
    // A product with no one-time offer, such as a subscription, yields 0 micros, a price of 0.0
    // and empty strings.
    val priceAmountMicros = oneTimeOffer?.priceAmountMicros ?: 0L
    val formattedPrice = oneTimeOffer?.formattedPrice.orEmpty()
    val currency = oneTimeOffer?.priceCurrencyCode.orEmpty()
    return ProductPrice(
        priceMicros = priceAmountMicros,
        formattedPrice = formattedPrice,
        price = (priceAmountMicros.toDouble() / 1000000.0),
        currency = currency
    )
}
