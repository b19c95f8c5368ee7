/*
 * Records a completed purchase in three independent steps: a Firebase purchased_item event, a
 * purchase event through the attribution SDK, and the transaction id added to the ids kept in
 * AppConfig. Each step has its own try block, so a failure in one is logged and the rest still
 * run. Price and currency come from the product's one-time offer via fromProduct.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import android.os.Bundle
import analytics.attribution.model.AttributionPurchaseData
import analytics.attribution.model.AttributionSdk
import app.logging.logContextException
import app.logging.logContextMessage
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.attribution.AttributionEventName
import com.fenrivel.base.firebase.FirebaseTracker
import com.fenrivel.utils.helpers.AppConfig
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.HashSet

internal fun ProductDetails.trackPurchase(
    context: Context,
    attributionManager: AttributionSdk,
    purchaseOrderId: String,
    purchaseData: String,
    dataSignature: String,
    transactionId: String
) {
    val productId = this.productId
    val productPrice = fromProduct(this)
    val currency = productPrice.currency
    val price = productPrice.price

    try {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, productId)
            putString(FirebaseAnalytics.Param.CURRENCY, currency)
            putDouble(FirebaseAnalytics.Param.PRICE, price)
            // PRICE and VALUE both carry the decimal price, for example 0.99 for 990000 micros,
            // with QUANTITY fixed at 1.
            putDouble(FirebaseAnalytics.Param.VALUE, price)
            // The Firebase transaction id is the store order id, not the server transactionId,
            // which goes only to AppConfig below.
            putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchaseOrderId)
            putLong(FirebaseAnalytics.Param.QUANTITY, 1)
        }
        FirebaseTracker.logEvent("purchased_item", bundle)
    } catch (e: Exception) {
        context.logContextException(e, true)
    }

    try {
        val eventToken = AttributionEventName.PURCHASE.token(context)
        val purchaseData = AttributionPurchaseData(productId, price, currency, purchaseOrderId, eventToken)
        attributionManager.trackPurchase(context, purchaseData)
    } catch (e: Exception) {
        context.logContextException(e, true)
    }

    try {
        val purchaseIds = AppConfig.getTransactionIds()
        // A fresh set is built from the stored ids plus this one. A repeated transactionId is
        // therefore kept once, and a null stored set starts empty.
        val newPurchaseId = HashSet<String>().apply {
            purchaseIds?.let {
                addAll(purchaseIds)
            }
            add(transactionId)
        }
        AppConfig.setTransactionIds(newPurchaseId)
    } catch (e: Exception) {
        context.logContextMessage("Exception: $e")
    }
}
