/*
 * Turns a queried product list into the JSON array returned through the Cordova callback. Each
 * in-app product becomes one entry priced by fromProduct. A subscription becomes one entry per
 * offer that carries exactly one tag, priced by fromOffer, with that tag used as the productId.
 * Every entry has productId, formatted price, currency and price_amount_micros. A null list sends
 * nothing at all, and an exception while building sends FailedToProcessProducts instead.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.constants.Error
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject

internal fun CallbackContext.sendProductList(
    productList: List<ProductDetails>?,
    context: Context,
    promotionalTags: List<String> = listOf()
) {
    if (productList != null) {
        try {
            val products = JSONArray()
            for (item in productList) {
                // Every product type other than INAPP is handled as a subscription.
                if (item.productType == BillingClient.ProductType.INAPP) {
                    val productObj = JSONObject()
                    val productId = item.productId
                    val productPrice = fromProduct(item)
                    val formattedPrice = productPrice.formattedPrice
                    val currency = productPrice.currency
                    val priceAmountMicros = productPrice.priceMicros

                    productObj.put("productId", productId)
                    productObj.put("price", formattedPrice)
                    productObj.put("currency", currency)
                    productObj.put("price_amount_micros", priceAmountMicros)
                    products.put(productObj)

                } else {
                    // A non-INAPP product without subscription offers is skipped rather than
                    // failing the whole list.
                    val subscriptionOfferDetails = item.subscriptionOfferDetails ?: continue
                    for (offer in subscriptionOfferDetails) {
                        // Offers with no tag or with several tags are left out. For example, an
                        // offer tagged only "monthly" appears with productId "monthly", not with
                        // the product's own id.
                        if (offer.offerTags.size == 1) {
                            val productObj = JSONObject()
                            val productId = offer.offerTags.first()
                            val productPrice = fromOffer(offer)
                            val formattedPrice = productPrice.formattedPrice
                            val currency = productPrice.currency
                            val priceAmountMicros = productPrice.priceMicros

                            productObj.put("productId", productId)
                            productObj.put("price", formattedPrice)
                            productObj.put("currency", currency)
                            productObj.put("price_amount_micros", priceAmountMicros)
                            products.put(productObj)
                        }
                    }
                }
            }
            success(products)
        } catch (e2: Exception) {
            context.sendError(Error.FailedToProcessProducts, this)
        }
    }
}
